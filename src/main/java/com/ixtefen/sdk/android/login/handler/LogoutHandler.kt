/*
 * Logs the user out on the server, then clears the local login state and notifies the caller.
 * LogoutHandler runs its coroutines in the activity's coroutine scope. logout sends the request on
 * the IO dispatcher, then switches to the main thread to decide whether to clear the local state.
 * logoutLocally skips the server and passes a clearing listener to LoginUnAuthManager, so local
 * state is cleared only when that manager calls the listener.
 */
package com.ixtefen.sdk.android.login.handler

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.bind.AccountBinder
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.coroutineScope
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.AccountManagerAgent
import com.ixtefen.sdk.android.login.LoginUnAuthManager
import com.ixtefen.sdk.android.login.api.LoginApi
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.listener.OnLogoutListener
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LogoutHandler(
    private val activity: Activity,
    private val accountBinder: AccountBinder,
) : CoroutineScope by activity.coroutineScope {

    /**
     * The order of the when branches matters. Success clears with true. Otherwise,
     * ignoreServerError clears with false for any failure, and an INVALID_TOKEN failure also
     * clears with false. Any other failure, for example a network error with ignoreServerError
     * false, is only logged: nothing is cleared and the listener is never called.
     */
    fun logout(listener: OnLogoutListener?, ignoreServerError: Boolean) {
        launch(MSDKDispatchers.IO) {
            val result = requestLogout()
            // The local clearing and all listener callbacks run on the main thread.
            withContext(Dispatchers.Main) {
                val logoutLocallyListener = getOnLogoutLocallyListener(listener)
                when {
                    result is Result.Success    -> {
                        logoutLocallyListener.onLogout(true)
                    }
                    ignoreServerError           -> {
                        Logger.d("ignore server error")
                        logoutLocallyListener.onLogout(false)
                    }
                    result is Result.Failure &&
                            result.error == LoginError.INVALID_TOKEN -> {
                        Logger.d("logout with invalid access token")
                        logoutLocallyListener.onLogout(false)
                    }
                    else                        -> {
                        val errorMessage = "Logout error $result"
                        Logger.e(errorMessage)
                    }
                }
            }
        }
    }

    private suspend fun requestLogout(): Result<String> {
        // The active session is marked CLOSED before the request, so it stays closed even when the
        // server call fails.
        AccountManagerAgent.activeSession?.status = LoginSessionStatus.CLOSED
        // The active session's token is tried first, then the last login token. If neither exists,
        // the INVALID_TOKEN failure leads logout to clear the local state anyway.
        val token = AccountManagerAgent.activeSession?.token ?: AccountManagerAgent.getLastLoginToken() ?: return Result.Failure(
            LoginError.INVALID_TOKEN
        )
        val accessToken = token.accessToken
        if (accessToken.isNullOrEmpty()) {
            return Result.Failure(LoginError.INVALID_TOKEN)
        }
        val refreshToken = token.refreshToken
        // A missing refresh token is sent as an empty string.
        return LoginApi.logout(accessToken, refreshToken ?: "")
    }

    fun logoutLocally(listener: OnLogoutListener? = null) {
        logoutThirdPartyPlatforms(getOnLogoutLocallyListener(listener))
    }

    fun logoutThirdPartyPlatforms(listener: OnLogoutListener? = null) {
        LoginUnAuthManager(activity).unAuthorize(listener)
    }

    private fun getOnLogoutLocallyListener(listener: OnLogoutListener?): OnLogoutListener {
        // Sessions and binds are cleared before AccountManagerAgent and the caller are notified.
        // The flag is false when the server logout failed or was skipped.
        return OnLogoutListener { success ->
            AccountManagerAgent.clearLoginSession()
            accountBinder.clearGuestBindSession()
            accountBinder.clearPlatformBindSession()
            AccountManagerAgent.onLogout(success)
            listener?.onLogout(success)
        }
    }
}
