/*
 * Keeps the current LoginSession of the process in a single volatile field, and reads or writes
 * tokens in KeyValueStorage, using both the default storage and the ACCOUNT_SWAP storage.
 * LoginController sets the current session and reads stored tokens through this object.
 * fetchPlatformList fetches platforms on the IO dispatcher and filters them through the loaded
 * PlatformFilter services. The outcome is reported on the main thread.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import app.auth.AuthApi
import app.auth.LoginType
import com.ixtefen.sdk.android.login.model.AuthToken
import app.device.ObserverHub
import dispatch.AppDispatchers
import errors.withMessage
import guest.auth2.CookieSessionStore
import guest.auth2.SharedPrefGuestStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lifecycle.getLifecycleScope
import v1.Logger2
import auth.session.LoginSession
import msdk.ErrorCodes
import app.callback.Result2
import app.callback.ResultCallback
import app.component.ComponentServiceLoader
import session.PlatformFilter
import storage.KeyValueStorage

object LoginSessionHolder {
    /**
     * Volatile makes a session assigned on one thread visible to readers on other threads.
     */
    @Volatile
    private var currentSession: LoginSession? = null

    // Clears all session data.
    fun logout() {
        // logout closes and forgets the session, erases the default-storage token and clears the
        // cookie session, but it leaves the ACCOUNT_SWAP token for clearAccountSwap.
        currentSession?.close()
        currentSession = null

        saveToken(null)

        val store = CookieSessionStore()
        store.clearSession()
    }

    fun clearAccountSwap() {
        KeyValueStorage.storageForType(LoginType.ACCOUNT_SWAP).token = null
    }

    fun getCurrentSession(): LoginSession? {
        return currentSession
    }

    fun fetchPlatformList(activity: Activity, callback: ResultCallback) {
        // The coroutine belongs to the Activity's lifecycle scope, and the callback runs on the
        // main thread.
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            var result: Result2<*> =
                withContext(AppDispatchers.io()) {
                    AuthApi.fetchLoginPlatforms()
                }
            if (result is Result2.Success) {
                val idList = result.data as List<Int>
                Logger2.l("fetched platform list " + idList)

                // An id is kept only if at least one filter accepts it. With no filters loaded,
                // every id is dropped, and the empty list then becomes a failure.
                val filters = ComponentServiceLoader.loadServices(PlatformFilter::class)
                val filtered = ArrayList<Int>()
                for (id in idList) {
                    // Keep the platform if any registered filter accepts it.
                    if (filters.any { filter -> filter.accept(id) }) {
                        filtered.add(id)
                    }
                }

                result = Result2.Success<Any?>(filtered)
            }

            if (result is Result2.Success) {
                val platformList = result.data as List<Int>
                Logger2.l("filtered platform list " + platformList)

                // An empty filtered list becomes an INVALID_PARAMETER failure, and a failed fetch
                // reaches the callback unchanged.
                result = if (platformList.isEmpty()) {
                    Result2.Failure(
                        ErrorCodes.INVALID_PARAMETER.withMessage(
                            "platform list is empty"
                        )
                    )
                } else {
                    Result2.Success<Any?>(platformList)
                }
            }

            callback.onResult(result)
        }
    }

    fun getLoginPayload(): String? {
        // Only platform 4 yields the guest uid from SharedPrefGuestStore; every other value gives
        // null.
        return if (LoginController.LoginStateHelper.getLoginStatusCode() == 4) {
            SharedPrefGuestStore().getUid()
        } else {
            null
        }
    }

    fun getStoredToken(): AuthToken? {
        return KeyValueStorage.getDefaultStorage().token
    }

    fun getSwapToken(): AuthToken? {
        return KeyValueStorage.storageForType(LoginType.ACCOUNT_SWAP).token
    }

    fun resetTracker() {
        ObserverHub.notifyObservers(2)
    }

    fun saveToken(token: AuthToken?) {
        KeyValueStorage.getDefaultStorage().token = token
    }

    fun setCurrentSession(value: LoginSession?) {
        currentSession = value
    }
}
