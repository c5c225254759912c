package auth.session

import com.ixtefen.sdk.android.http.ApiHostManager
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.login.LoginConstants

/**
 * Where the web (authorization-code) login goes: the authorize page on the OAuth host, whose query
 * the login's parameters complete, and the redirect URI that brings the code back to the app.
 */
object AuthSession {
    fun getAuthorizeUrl(): String = ApiHostManager.getHost(ApiHostType.OAUTH).baseUrl().trimEnd('/') + "/oauth/authorize?"

    fun getRedirectUri(): String = LoginConstants.REDIRECT_URL
}
