/*
 * Keeps guest data in a shared-preferences file named from the SDK storage prefix plus
 * ".persist.fallback", and keeps the guest session cookie in a separate login store. Storage calls
 * go to the wrapped SharedPrefStorage, and the cookie store is only built on the first cookie
 * access.
 */
package com.ixtefen.sdk.android.login.guest.storage

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.login.storage.LoginSharedPref
import com.ixtefen.sdk.android.storage.SharedPrefStorage
import com.ixtefen.sdk.android.storage.Storage

internal class GuestSharedPrefStorage(
    private val sharedPrefStorage: SharedPrefStorage = SharedPrefStorage(SHARED_PREF_FILE_NAME, false)
) : BaseGuestStorage(), Storage by sharedPrefStorage {
    private val cookieStorage by lazy {
        LoginSharedPref.build()
    }

    fun saveCookie(tokenSession: String) {
        cookieStorage.save(GUEST_COOKIE_KEY, tokenSession)
    }

    fun clearCookie() {
        // Clearing overwrites the key with an empty string instead of removing it.
        cookieStorage.save(GUEST_COOKIE_KEY, "")
    }

    fun getCookie(): String {
        return cookieStorage.loadSync(GUEST_COOKIE_KEY)
    }

    companion object {
        private const val GUEST_COOKIE_KEY = "KEY_MSDK_TOKEN_SESSION"

        internal val SHARED_PREF_FILE_NAME: String
            get() = "${MSDK.getStorageNamePrefix()}.persist.fallback"
    }
}
