/*
 * Declares a Retrofit interface for two endpoints and a companion that runs each call against the
 * OAuth environment. Each companion call builds a client, runs the request inside
 * runCatchingSuspend and turns the response into a Result2 via ResponseUtils.parseBody. The guest
 * token swap also passes its result through mapResult, which turns the response's error string
 * into an MsdkError code.
 */
package app.auth.guest

import app.auth.AuthErrorCodes
import app.callback.Result2
import app.callback.runCatchingSuspend
import app.device.BuildInfo
import app.net.helpers.ResponseUtils
import app.network.ApiEnvironment
import app.network.HttpClientFactory
import com.ixtefen.sdk.android.bind.api.ExchangeGuestTokenRequestParam
import com.ixtefen.sdk.android.bind.model.BindPlatformInfoResponse
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.model.DataResponse
import msdk.ErrorCodes
import msdk.MsdkError
import msdk.mapResult
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

internal interface GuestAuthApi {

    /**
     * app_id defaults to BuildInfo.getAppId(), so callers pass only the access token, as
     * fetchPlatformInfo does.
     */
    @GET("/bind/app/platform/info/get")
    suspend fun getPlatformBindingInfo(
        @Query("app_id") appId: Int = BuildInfo.getAppId(),
        @Query("access_token") accessToken: String
    ): Response<BindPlatformInfoResponse>

    /**
     * Exchanges a guest session.
     * POST /api/v1/oauth/guest/swap:exchange_session
     */
    @POST("/api/v1/oauth/guest/swap:exchange_session")
    suspend fun exchangeSession(
        @Body request: ExchangeGuestTokenRequestParam
    ): Response<DataResponse<AuthTokenResponse>>

    companion object AuthRequests {
        // A new client is created for every request.
        private fun getApi(): GuestAuthApi =
            HttpClientFactory.getDefaultClient(ApiEnvironment.OAUTH).create(GuestAuthApi::class.java)

        suspend fun swapGuestToken(
            currentGuestToken: AuthToken,
            newToken: AuthToken
        ): Result2<AuthTokenResponse> {
            return runCatchingSuspend {
                // openId falls back to an empty string when the new token has none, and the access
                // token comes from the current guest token, not the new one.
                val request = ExchangeGuestTokenRequestParam(
                    openId = newToken.openId ?: "",
                    accessToken = currentGuestToken.accessToken
                )
                val response = getApi().exchangeSession(request)
                ResponseUtils.parseBody(response, { it }, null)
            }.mapResult { it.mapSwapError() }
        }

        suspend fun fetchPlatformInfo(
            accessToken: String
        ): Result2<BindPlatformInfoResponse> {
            return runCatchingSuspend {
                // The named argument is needed because appId comes before accessToken in the
                // signature and keeps its default.
                val response = getApi().getPlatformBindingInfo(accessToken = accessToken)
                ResponseUtils.parseBody(response, { it }, null)
            }
        }

        // An error string not listed here, or a null one, maps to SERVER_ERROR just as
        // "error_server" does, and "error_open_id" and "error_params" both map to
        // INVALID_PARAMETER.
        private fun DataResponse<AuthTokenResponse>.mapSwapError(): MsdkError =
            when (getError()) {
                "error_account_not_swapped" -> AuthErrorCodes.ACCOUNT_NOT_SWAPPED
                "error_token" -> AuthErrorCodes.INVALID_TOKEN
                "error_open_id",
                "error_params" -> ErrorCodes.INVALID_PARAMETER

                "error_server" -> ErrorCodes.SERVER_ERROR
                else -> ErrorCodes.SERVER_ERROR
            }
    }
}
