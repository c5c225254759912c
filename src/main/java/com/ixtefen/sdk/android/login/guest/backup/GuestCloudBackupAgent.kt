/*
 * Backs up and restores the guest shared-preferences file through Android's key/value backup.
 * onCreate registers the helper. onBackup and onRestore call the base implementation only while
 * MSDK.configs.enableCloudBackup is on, and otherwise do nothing. Under the same flag, forceSync
 * asks BackupManager to schedule a backup.
 */
package com.ixtefen.sdk.android.login.guest.backup

import android.app.backup.BackupAgentHelper
import android.app.backup.BackupDataInput
import android.app.backup.BackupDataOutput
import android.app.backup.BackupManager
import android.app.backup.SharedPreferencesBackupHelper
import android.os.ParcelFileDescriptor
import com.ixtefen.sdk.android.MSDK
import java.io.IOException
import v1.Logger2
import com.ixtefen.sdk.android.login.guest.storage.GuestSharedPrefStorage

internal class GuestCloudBackupAgent : BackupAgentHelper() {
    override fun onRestoreFinished() {
        super.onRestoreFinished()
        Logger2.debug("onRestoreFinished")
    }

    override fun onCreate() {
        SharedPreferencesBackupHelper(
            this,
            GuestSharedPrefStorage.SHARED_PREF_FILE_NAME
        ).also {
            // The key "guest" names this helper's entities in the backup set, so a restore finds
            // them only under the same key.
            addHelper("guest", it)
        }
    }

    @Throws(IOException::class)
    override fun onBackup(
        oldState: ParcelFileDescriptor,
        data: BackupDataOutput,
        newState: ParcelFileDescriptor
    ) {
        if (MSDK.configs.enableCloudBackup) {
            super.onBackup(oldState, data, newState)
            Logger2.debug("onBackup")
        }
    }

    @Throws(IOException::class)
    override fun onRestore(
        data: BackupDataInput,
        appVersionCode: Int,
        newState: ParcelFileDescriptor
    ) {
        if (MSDK.configs.enableCloudBackup) {
            super.onRestore(data, appVersionCode, newState)
            Logger2.debug("onRestore")
        }
    }

    companion object {
        // call this to schedule a backup
        fun forceSync() {
            if (MSDK.configs.enableCloudBackup) {
                // dataChanged only marks the package for a later backup pass. The backup runs when
                // the system schedules it, not during this call.
                BackupManager.dataChanged(MSDK.application.packageName)
                Logger2.debug("notifyDataChanged: Backup requested.")
            }
        }
    }
}
