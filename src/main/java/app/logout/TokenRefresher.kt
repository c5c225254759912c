/*
 * Refreshes a session's auth token and reports the result through the given callback. A missing
 * token, or an empty or expired refresh token, fails at once with NOT_AUTHENTICATED; otherwise the
 * refresh request runs on the IO dispatcher and its response is mapped by TokenMapper for the
 * login's platform.
 */
package app.logout

import app.auth.AuthApi
import app.auth.AuthErrorCodes
import app.callback.Result2
import app.callback.ResultCallback
import app.dispatch.IoDispatchers
import app.login.AuthSession
import app.login.LoginParams
import app.login.TokenMapper
import app.net.helpers.withMessage
import com.ixtefen.sdk.android.login.model.AuthToken
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class TokenRefresher(private val scope: CoroutineScope) : CoroutineScope by scope, MimeTypes {
    override fun refreshToken(session: AuthSession, loginParams: LoginParams, callback: ResultCallback<AuthToken>) {
        val currentToken = session.token
        if (currentToken == null) {
            callback.onResult(Result2.Failure(AuthErrorCodes.NOT_AUTHENTICATED.withMessage()))
            return
        }
        val refreshToken = currentToken.refreshToken
        if (refreshToken.isNullOrEmpty() || currentToken.isRefreshExpired()) {
            callback.onResult(Result2.Failure(AuthErrorCodes.NOT_AUTHENTICATED.withMessage("Refresh token is empty or expired").withMessage()))
            return
        }
        launch(Dispatchers.Main.immediate) {
            val result = withContext(IoDispatchers.io) { AuthApi.PROVIDER.fetchRefreshToken(refreshToken) }
            // Any request failure is reported as NOT_AUTHENTICATED, and the request's own error is
            // dropped.
            if (result is Result2.Failure) {
                callback.onResult(Result2.Failure(AuthErrorCodes.NOT_AUTHENTICATED.withMessage()))
                return@launch
            }
            val r = TokenMapper.toResult((result as Result2.Success).data, loginParams.platform, AuthErrorCodes.NOT_AUTHENTICATED)
            if (r is Result2.Success) {
                val refreshedToken = r.data
                // Stamps the refreshed token with the current time in whole seconds; for example,
                // 1_700_000_000_750 ms becomes 1_700_000_000.
                refreshedToken.lastInspectTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                callback.onResult(Result2.Success(refreshedToken))
            }
            // A mapping failure keeps its own error code.
            if (r is Result2.Failure) {
                callback.onResult(Result2.Failure(r.error.withMessage()))
            }
        }
    }
}
