/*
 * Keeps the process-wide login state in one object: the in-memory active session, the token saved
 * in login shared preferences, logout listeners and token-refresh interceptors. Clearing a session
 * drops the in-memory session, the stored token and the guest cookie together. The binding calls
 * wrap the caller's callback in a BindTokenListener tagged with a BindType and pass it to the
 * matching AccountManager token request.
 */
package com.ixtefen.sdk.android.login

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.bind.listener.BindTokenListener
import com.ixtefen.sdk.android.bind.model.BindType
import com.ixtefen.sdk.android.login.guest.storage.GuestSharedPrefStorage
import com.ixtefen.sdk.android.login.interceptor.VerifyTokenInterceptor
import com.ixtefen.sdk.android.login.listener.OnLogoutListener
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.storage.LoginSharedPref

internal object AccountManagerAgent {
    /**
     * Volatile makes a session assigned on one thread visible to readers on other threads, such as
     * getActiveToken running on an IO coroutine, but it does not make read-then-write sequences
     * atomic.
     */
    @Volatile
    var activeSession: LoginSession? = null

    private val onLogoutListenerRegistry = OnLogoutListenerRegistry()
    /**
     * A plain list, so adding the same interceptor twice keeps two entries, and each removal drops
     * only the first match.
     */
    private val verifyTokenInterceptors = mutableListOf<VerifyTokenInterceptor>()

    fun addOnLogoutListener(listener: OnLogoutListener) {
        onLogoutListenerRegistry.registerOnLogoutListener(listener)
    }

    fun removeOnLogoutListener(listener: OnLogoutListener) {
        onLogoutListenerRegistry.unregisterOnLogoutListener(listener)
    }

    internal fun onLogout(success: Boolean) {
        onLogoutListenerRegistry.onLogout(success)
    }

    fun addVerifyTokenInterceptors(interceptor: VerifyTokenInterceptor) {
        this.verifyTokenInterceptors += interceptor
    }

    fun removeVerifyTokenInterceptors(listener: VerifyTokenInterceptor) {
        this.verifyTokenInterceptors -= listener
    }

    /**
     * Returns null when no interceptor is registered.
     */
    internal fun interceptRefreshToken(): Boolean? {
        // Null lets the caller tell an empty registry apart from every interceptor answering
        // false. The sequence with any stops at the first true, so with interceptors [false, true,
        // x], x's onRefreshToken is never called.
        if (this.verifyTokenInterceptors.isEmpty())
            return null
        // true if any of the interceptors returns true
        return this.verifyTokenInterceptors
            .asSequence()
            .map { it.onRefreshToken() }
            .any { it }
    }

    /**
     * Locally invalidate the current session token
     */
    internal fun clearLoginSession() {
        // The old session is invalidated before the reference is dropped, so code still holding
        // that object sees it as invalid.
        activeSession?.invalid()
        activeSession = null
        LoginSharedPref.build().removeToken()
        GuestSharedPrefStorage().clearCookie()
    }

    /**
     * Reads storage, not activeSession, so this can return a token while no session is active, for
     * example after restoreAuthToken.
     */
    internal fun getLastLoginToken(): AuthToken? {
        return LoginSharedPref.build().getToken()
    }

    /**
     * Allow restoring token to be used.
     */
    fun restoreAuthToken(authToken: AuthToken) {
        // Only writes storage and leaves activeSession untouched, so getActiveToken does not see
        // the restored token.
        LoginSharedPref.build().saveToken(authToken)
    }

    fun bindGuest(
        accountManager: AccountManager,
        platformType: Int,
        callback: Callback<String>
    ) {
        val listener = BindTokenListener(
            accountManager,
            BindType.GUEST,
            callback
        )
        accountManager.getGuestBindingToken(platformType, listener)
    }

    fun bindPlatform(
        accountManager: AccountManager,
        platformType: Int,
        callback: Callback<String>
    ) {
        val listener = BindTokenListener(
            accountManager,
            BindType.PLATFORM,
            callback
        )
        accountManager.getPlatformBindingToken(platformType, listener)
    }

    private class OnLogoutListenerRegistry : OnLogoutListener {
        /**
         * mutableSetOf keeps insertion order, so listeners are called in registration order, and a
         * listener registered twice is stored and called once.
         */
        private val logoutListeners = mutableSetOf<OnLogoutListener>()

        fun registerOnLogoutListener(listener: OnLogoutListener) {
            logoutListeners += listener
        }

        fun unregisterOnLogoutListener(listener: OnLogoutListener) {
            logoutListeners -= listener
        }

        override fun onLogout(success: Boolean) {
            for (listener in logoutListeners) {
                listener.onLogout(success)
            }
        }
    }
}
