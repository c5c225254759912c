package app.logout

import android.app.Activity
import app.auth.AuthApi
import app.auth.AuthErrorCodes
import app.callback.Result2
import app.lifecycle.ActivityObserverRegistry
import app.net.helpers.DestroyWatcher
import app.net.helpers.getLifecycleScope
import auth.session.UnauthorizeManager
import com.ixtefen.sdk.android.login.LoginSessionHolder
import dispatchers.IoDispatchers
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.LogoutListener
import v1.Logger2
import login2.LoginSessionManager

/**
 * Drives the account logout flow: sends the server-side logout call, clears local
 * sessions (guest state, platform bindings), and notifies the registered
 * [LogoutListener] with the result. Uses a lifecycle-scoped coroutine context.
 */
class LogoutController(
    private val activity: Activity,
    private val accountBinder: LoginSessionManager,
) : CoroutineScope {

    /** Coroutine scope bound to the host activity's lifecycle. */
    private val scope = getLifecycleScope(activity)

    /** Receives the final logout outcome; cleared after each notification. */
    private var logoutListener: LogoutListener? = null

    /** Handle used to unregister the destroy watcher once the logout completes. */
    private var cancelHandle: ActivityObserverRegistry.Subscription? = null

    /**
     * launch calls made on this controller, such as in logoutThirdParty, run in the scope obtained
     * for the activity, not in GlobalScope.
     */
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    /** Clears local session state: third-party platforms, the session, guest and platform bindings. */
    private fun clearLocalState() {
        logoutThirdParty()
        LoginSessionHolder.logout()
        accountBinder.clearGuestSwap()
        accountBinder.clearPlatformBind()
    }

    /** Delivers the logout result to the pending listener, ending the session on success. */
    private fun notifyListener(success: Boolean) {
        // Local state is wiped before the listener is told, so a successful callback already sees
        // the session cleared.
        if (success) endSession()
        logoutListener?.onLogoutResult(success)
        // One-shot: with the listener cleared and the watcher unregistered, a later call here
        // reaches no one.
        logoutListener = null
        cancelHandle?.unregister()
        cancelHandle = null
    }

    /**
     * Exchanges the current access token for a server-side logout.
     */
    private suspend fun tryLogout(): Result2<Unit> {
        val authenticatedSession = LoginSessionHolder.currentSession?.authToken
            ?: LoginSessionHolder.storedToken
        // A missing or invalid token fails with INVALID_TOKEN without any network call.
        if (authenticatedSession == null || !authenticatedSession.isValid()) {
            return Result2.Failure(AuthErrorCodes.INVALID_TOKEN)
        }
        val bearer = authenticatedSession.accessToken.takeIf { it.isNotEmpty() }
            ?: return Result2.Failure(AuthErrorCodes.INVALID_TOKEN)
        return withContext(IoDispatchers.io()) {
            // A null refresh token is sent as an empty string.
            var refresh = authenticatedSession.refreshToken
            if (refresh == null)
                refresh = ""
            AuthApi.PROVIDER.fetchLogout(bearer, refresh).also {
                Logger2.log("logging out with server: $it")
            }
        }
    }

    /**
     * Starts the logout process.
     * Watches for the host activity's destruction; if the activity is destroyed mid-flight, the
     * listener is simply discarded and the server call is allowed to finish without a callback.
     */
    fun startLogout(listener: LogoutListener?, forced: Boolean) {
        logoutListener = listener
        cancelHandle?.unregister()
        cancelHandle = DestroyWatcher.watch(activity) {
            Logger2.log("${activity::class.simpleName ?: ""}:${activity.hashCode()} is destroying, clearing logout listener")
            logoutListener = null
        }
        // GlobalScope keeps the server call running after the activity is destroyed; only the
        // listener is dropped.
        GlobalScope.launch(Dispatchers.Main) {
            val outcome = runCatching {
                val logoutResult = tryLogout()
                // With forced set, the logout counts as successful whatever the server returns.
                forced || logoutResult is Result2.Success
            }
            // A thrown exception still reports forced, so a forced logout clears local state even
            // when the call fails.
            outcome.exceptionOrNull()?.let { exc ->
                Logger2.error(exc)
                notifyListener(forced)
            }
            if (outcome.isSuccess) {
                val isSuccess = outcome.getOrThrow()
                Logger2.log("Handling logout result: $isSuccess, if listener exists: ${logoutListener != null}")
                notifyListener(isSuccess)
            }
        }
    }

    /** Completes teardown after a successful logout exchange by wiping local state. */
    fun endSession() {
        clearLocalState()
        LoginSessionHolder.resetTracker()
    }

    /**
     * Disconnects the user from the third-party platforms.
     * This is a fire and forget call and doesn't guarantee that logout is made.
     */
    fun logoutThirdParty() {
        // Not awaited; the result is only logged.
        launch(Dispatchers.Main.immediate) {
            val result = UnauthorizeManager(activity).unauthorize()
            Logger2.log("logging out third-party platforms, result: $result")
        }
    }
}
