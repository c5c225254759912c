package auth.session

import app.auth.AuthErrorCodes
import app.callback.Result2
import com.ixtefen.sdk.android.login.getActiveToken
import com.ixtefen.sdk.android.login.model.AuthToken

/**
 * The login session's token under the names the short-package code reads; it is the token of the
 * session that AccountManager keeps (AccountManagerAgent.activeSession), not a second store.
 */
object LoginSession {
    /** The active, valid token, or INVALID_TOKEN when there is none. */
    @JvmStatic
    fun currentToken(): Result2<AuthToken> =
        getActiveToken()?.let { Result2.Success(it) } ?: Result2.Failure(AuthErrorCodes.INVALID_TOKEN)

    @JvmStatic
    fun currentTokenResult(): Result2<AuthToken> = currentToken()

    @JvmStatic
    fun getAuthToken(): Result2<AuthToken> = currentToken()

    /** The active, valid token, or null when there is none. */
    @JvmStatic
    fun getLoginToken(): AuthToken? = getActiveToken()
}
