/*
 * Front for login account state: the session property and the logout-listener calls pass straight
 * through to AccountManagerAgent. Stored tokens are read from LoginSharedPref, built with no
 * scenario for the last login token and with LoginScenario.ACCOUNT_SWAP for the swap token. The
 * guest UID is read from GuestSharedPrefStorage only when AccountManager reports the guest
 * platform, and token inspection is a suspend call to LoginApi.
 */
package com.ixtefen.sdk.android.login

import com.ixtefen.sdk.android.model.PlatformType
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.api.LoginApi
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.guest.storage.GuestSharedPrefStorage
import com.ixtefen.sdk.android.login.listener.OnLogoutListener
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.storage.LoginSharedPref

object AccountManagerInternal {

    private val onLogoutListenerRegistry = OnLogoutListenerRegistry()

    /**
     * Holds no state of its own; reads and writes go to AccountManagerAgent.activeSession, so both
     * objects always see the same session.
     */
    internal var activeSession: LoginSession?
        get() = AccountManagerAgent.activeSession
        set(value) { AccountManagerAgent.activeSession = value }


    fun addOnLogoutListener(listener: OnLogoutListener) {
        AccountManagerAgent.addOnLogoutListener(listener)
    }

    fun removeOnLogoutListener(listener: OnLogoutListener) {
        AccountManagerAgent.removeOnLogoutListener(listener)
    }

    internal fun onLogout(success: Boolean) {
        AccountManagerAgent.onLogout(success)
    }

    internal fun clearLoginSession() {
        AccountManagerAgent.clearLoginSession()
    }

    /**
     * Reads the preference store built without a scenario, not activeSession.
     */
    internal fun getLastLoginToken(): AuthToken? {
        return LoginSharedPref.build().getToken()
    }

    /**
     * Restore auth token locally
     */
    fun restoreAuthToken(authToken: AuthToken) {
        LoginSharedPref.build().saveToken(authToken)
    }

    suspend fun inspectToken(accessToken: String): Result<AuthTokenResponse> {
        return LoginApi.inspectToken(accessToken)
    }

    /**
     * For any other platform this returns null without touching guest storage.
     */
    fun getGuestUIDIfLogin() : String? {
        return if (AccountManager.loginPlatformType == PlatformType.GUEST) {
            GuestSharedPrefStorage().getUIDSync()
        }
        else null
    }

    private class OnLogoutListenerRegistry : OnLogoutListener {

        /**
         * A set, so registering the same listener twice still gives one callback, and one removal
         * drops it.
         */
        private val logoutListeners = mutableSetOf<OnLogoutListener>()

        fun registerOnLogoutListener(listener: OnLogoutListener) {
            logoutListeners.add(listener)
        }

        fun unregisterOnLogoutListener(listener: OnLogoutListener) {
            logoutListeners.remove(listener)
        }

        override fun onLogout(success: Boolean) {
            logoutListeners.forEach { it.onLogout(success) }
        }
    }


    /**
     * Account swap feature
     * */
    fun clearSwapSession() {
        // Only the ACCOUNT_SWAP store is cleared here; the token getLastLoginToken reads is left
        // alone.
        LoginSharedPref.build(LoginScenario.ACCOUNT_SWAP).removeToken()
    }

    fun getSwapToken() : AuthToken? {
        return LoginSharedPref.build(LoginScenario.ACCOUNT_SWAP).getToken()
    }

}
