/*
 * Holds the verifier and identity tokens used by account security calls, plus a swap open ID kept
 * in shared preferences under a storage name built from "AccountSwapStorage". Both tokens start
 * empty and are reset to empty by clear() or by a manual logout.
 */
package com.ixtefen.sdk.android.user.account.security

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.buildStorageName
import com.ixtefen.sdk.android.exts.getCryptoSharedPreferences
import com.ixtefen.sdk.android.login.AccountManagerInternal
import app.device.SynchronizedProperty

/**
 * A storage to hold account security-related information
 */
internal object AccountSecurityVerifierStorage {
    private const val KEY_ACCOUNT_SECURITY_OPEN_ID = "account_security_open_id"

    private fun getPref() =
        MSDK.application.getCryptoSharedPreferences(MSDK.buildStorageName("AccountSwapStorage"))

    var verifierToken by SynchronizedProperty(this, "")
    var identityToken by SynchronizedProperty(this, "")

    fun clear() {
        verifierToken = ""
        identityToken = ""
    }

    init {
        // Registered once, when the object first initializes; a logout that is not manual leaves
        // both tokens in place.
        AccountManagerInternal.addOnLogoutListener { manualLogout ->
            if (manualLogout) {
                verifierToken = ""
                identityToken = ""
            }
        }
    }

    /**
     * getter / setter to hold openid
     */
    var swapOpenID: String
        get() = getPref().getString(KEY_ACCOUNT_SECURITY_OPEN_ID, "")!!

        set(value) =
        getPref().edit().putString(KEY_ACCOUNT_SECURITY_OPEN_ID, value).apply()
}
