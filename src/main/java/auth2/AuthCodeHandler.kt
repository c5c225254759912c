/*
 * Turns an authorization redirect URL into a result delivered through a callback. The code query
 * parameter is read on the main dispatcher, exchanged for a token on an IO dispatcher, and the
 * response is mapped using the caller's mode, with token failure as the default error. A failure
 * at any step is forwarded and ends the chain. The work runs in the injected scope, so cancelling
 * that scope cancels pending work.
 */
package auth2

import android.net.Uri
import app.auth.AuthErrorCodes
import app.callback.Result2 as Result
import app.callback.ResultCallback
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import app.net.helpers.withMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.ixtefen.sdk.android.log.Logger
import app.mapper.AuthErrorMapper
import msdk.ErrorCodes
import app.auth2.AuthApi

class AuthCodeHandler(
    coroutineScope: CoroutineScope
) : CoroutineScope by coroutineScope {

    private fun parseAuthorizeUrl(url: String): Result<String> {
        // A parse exception becomes null here instead of propagating.
        val uri = runCatching { Uri.parse(url) }.getOrNull()
        if (uri == null) {
            val error =
                ErrorCodes.INVALID_PARAMETER.withMessage("Redirect url parse failed")
            return Result.Failure(error)
        }
        val code = uri.getQueryParameter("code")
        if (!code.isNullOrEmpty()) {
            Logger.d("parseAuthorizeUrl success")
            return Result.Success(code)
        } else {
            Logger.w("parseAuthorizeUrl failed", false)
        }

        // This is reached only when code is missing or empty: "?error=access_denied" yields
        // ACCESS_DENIED, while "?error=server_error" or no error at all yields INVALID_PARAMETER.
        val error = uri.getQueryParameter("error")
        if (!error.isNullOrEmpty()) {
            // The user declined the authorization request
            if (error == "access_denied") {
                return Result.Failure(AuthErrorCodes.ACCESS_DENIED)
            }
        }

        return Result.Failure(ErrorCodes.INVALID_PARAMETER)
    }

    fun handleAuthorizeUrl(url: String, mode: Int, callback: ResultCallback) {
        launch(Dispatchers.Main.immediate) {
            val result = parseAuthorizeUrl(url)
            if (result is Result.Failure) {
                callback.onResult(Result.Failure(result.error))
                return@launch
            }

            val code = (result as Result.Success).data
            // The token request runs off the main thread, then execution resumes on the main
            // dispatcher so the callback is invoked there.
            val tokenResult = withContext(IoDispatchers.IO) { AuthApi.fetchAuthToken(code) }
            if (tokenResult is Result.Failure) {
                callback.onResult(Result.Failure(tokenResult.error))
                return@launch
            }
            val response = (tokenResult as Result.Success).data
            callback.onResult(AuthErrorMapper.map(response, mode, AuthErrorCodes.TOKEN_FAILURE))
        }
    }
}
