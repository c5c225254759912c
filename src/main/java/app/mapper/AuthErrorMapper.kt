package app.mapper

import app.callback.Result2
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.toAuthToken
import com.ixtefen.sdk.android.model.MSDKError
import msdk.MsdkError

/**
 * A token response as the login token of [platform] (AuthTokenResponse.toAuthToken), in the
 * short-package result and error types.
 */
object AuthErrorMapper {
    fun map(response: AuthTokenResponse, platform: Int, fallback: MsdkError): Result2<AuthToken> =
        when (val result = response.toAuthToken(platform, MSDKError(fallback.code, fallback.errorMessage))) {
            is Result.Success -> Result2.Success(result.data)
            is Result.Failure -> Result2.Failure(MsdkError(result.error.code, result.error.localizedMessage.orEmpty()))
        }
}
