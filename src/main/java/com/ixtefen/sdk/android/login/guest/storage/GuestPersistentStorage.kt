/*
 * Stores guest credentials through a local backup chosen at construction. Every Storage and
 * permission call is forwarded to that backup by delegation, while the environment-specific key
 * names come from the base class. Recovering an account first requests the backup's permissions
 * and stops with a user-denied failure if they are not granted.
 */
package com.ixtefen.sdk.android.login.guest.storage

import android.app.Activity
import android.os.Build

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.guest.backup.GuestDefaultLocalBackup
import com.ixtefen.sdk.android.login.guest.backup.GuestLegacyLocalBackup
import com.ixtefen.sdk.android.login.guest.backup.GuestLocalBackup
import com.ixtefen.sdk.android.login.guest.backup.GuestLocalBackupPermissions
import com.ixtefen.sdk.android.login.model.GuestAccount
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.storage.Storage

/**
 * Guest account storage backed by a local backup. Devices using Android 11 (API 30) or higher use
 * [GuestDefaultLocalBackup], older devices use [GuestLegacyLocalBackup].
 */
internal class GuestPersistentStorage internal constructor(
    activity: Activity,
    private val localBackup: GuestLocalBackup = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        GuestDefaultLocalBackup(
            activity,
            GUEST_ACCOUNT_INFO_JSON_KEY
        )
    } else {
        GuestLegacyLocalBackup(activity, GUEST_ACCOUNT_INFO_JSON_KEY)
    }
) : BaseGuestStorage(), Storage by localBackup, GuestLocalBackupPermissions by localBackup {

    // Clears the whole backup instead of blanking only the two credential keys.
    override fun deleteAccount() = clear()

    suspend fun findBackAccountAsync(): Result<GuestAccount> {
        if (!requestPermissions()) {
            return Result.Failure(CommonError.USER_DENIED_REQUEST)
        }

        // Passes the current environment's key names so the backup looks for the matching pair.
        return localBackup.findBackAccountAsync(UIDKey, PasswordKey)
    }

    companion object {
        private const val GUEST_ACCOUNT_INFO_JSON_KEY = "guest_account_info"
    }
}
