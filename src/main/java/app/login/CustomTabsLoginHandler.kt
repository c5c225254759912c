/*
 * Runs a browser-based login in a Custom Tab and reports the outcome through the inherited
 * callback. startLogin first checks two things: that Custom Tabs are available, and that some app
 * can resolve a browsable VIEW intent for the session's redirect URI. If either check fails, it
 * reports UNSUPPORTED_OPERATION; otherwise it builds the authorize URL and launches it. The
 * launcher listener is registered once, at construction. It hands a successful result string to
 * AuthCodeHandler, which produces the token, and it maps failures and cancellation to failure
 * results. unAuthorize does no work.
 */
package app.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.callback.Result2
import app.device.BuildInfo
import app.device.PackageUtils
import app.lifecycle.getLifecycleScope
import app.logout.LoginHandlerBase
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler as LogoutHandler
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import app.net.helpers.withMessage
import app.webview.CustomTabsLauncher
import auth.session.AuthSession
import auth2.AuthCodeHandler
import kotlinx.coroutines.CoroutineScope
import msdk.ErrorCodes
import oauth.redirect.AuthUrl

/** @suppress */
class CustomTabsLoginHandler(private val activity: Activity) : LoginHandlerBase(activity), CoroutineScope by activity.getLifecycleScope(),
    LogoutHandler {
    /**
     * Registering here, before any launch, means every tab result comes back through this one
     * listener; a null callback silently drops it.
     */
    private val customTabsHelper = CustomTabsLauncher(activity).apply {
        register(object : CustomTabsLauncher.CustomTabsListener {
            override fun onResult(result: Result2<*>) {
                // A Success carries the string given to AuthCodeHandler with the same platform
                // value 8 that createAuthRequest sends; a Failure keeps its error code but clears
                // its message.
                when (result) {
                    is Result2.Success -> AuthCodeHandler(this@CustomTabsLoginHandler).handleAuthorizeUrl(result.data as String, 8) { deliver(it) }
                    is Result2.Failure -> callback?.onResult(Result2.Failure(result.error.withMessage(null)))
                }
            }

            // Closing the tab without a result is reported as USER_CANCELED rather than as a
            // silent no-op.
            override fun onCanceled() {
                callback?.onResult(Result2.Failure(ErrorCodes.USER_CANCELED.withMessage(null)))
            }

            @Suppress("UNCHECKED_CAST")
            private fun deliver(value: Result2<*>) {
                // AuthCodeHandler answers with the login's AuthToken or a failure.
                callback?.onResult(value as Result2<AuthToken>)
            }
        })
    }

    private fun createAuthRequest(): AuthUrl {
        val uri = AuthSession.getAuthorizeUrl()
        val redirectUri = AuthSession.getRedirectUri()
        // The platform value "8" matches the number passed to handleAuthorizeUrl in the listener
        // above.
        val params = mutableMapOf(
            "client_id" to BuildInfo.getClientId(),
            "platform" to "8",
        )
        return AuthUrl(uri, redirectUri, params)
    }

    /**
     * Uses DEFAULT and BROWSABLE categories because a browser only hands a redirect back to
     * activities whose intent filter has both; if nothing resolves, the redirect could never
     * return to the app.
     */
    private fun canHandleLoginIntent(): Boolean {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(AuthSession.getRedirectUri())
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_BROWSABLE)
        }
        return PackageUtils.canResolve(intent)
    }

    override fun startLogin(loginParams: LoginParams) {
        // Only when both checks pass is anything launched; each failing check reports once and
        // returns.
        if (!CustomTabsLauncher.isCustomTabsAvailable(activity)) {
            callback?.onResult(Result2.Failure(ErrorCodes.UNSUPPORTED_OPERATION.withMessage("Custom tabs is not supported.")))
        } else if (!canHandleLoginIntent()) {
            callback?.onResult(Result2.Failure(ErrorCodes.UNSUPPORTED_OPERATION.withMessage("Missing configuration in AndroidManifest")))
        } else {
            // The URL is rebuilt on every call, so AuthSession values are read at login time.
            val authUrl = createAuthRequest().buildAuthUrl(loginParams)
            customTabsHelper.launch(authUrl)
        }
    }

    /**
     * Always reports true without touching any session state.
     */
    override suspend fun unAuthorize(): Boolean = true
}
