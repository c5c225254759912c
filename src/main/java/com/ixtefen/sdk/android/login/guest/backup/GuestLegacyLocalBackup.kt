/*
 * Keeps a guest account backup as an unencrypted key-value file on external storage, through a
 * PersistentStorage built lazily on the activity's lifecycle scope. Save, load, remove and clear
 * each check the matching external-storage permission first. If it is missing they return false or
 * an empty map, or do nothing. The synchronous variants always fail, so callers must use the
 * callback or suspend forms, after requestPermissions where needed.
 */
package com.ixtefen.sdk.android.login.guest.backup

import android.Manifest
import android.app.Activity
import android.os.Environment
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.exts.requestForPermissions
import app.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.model.GuestAccount
import com.ixtefen.sdk.android.storage.PersistentStorage
import com.ixtefen.sdk.android.utils.PermissionUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Legacy guest backup kept in a file on external storage.
 */
internal class GuestLegacyLocalBackup(
    private val activity: Activity,
    dataKey: String,
) : GuestLocalBackup {

    /**
     * Built on first use, so the directory and file name read at that moment stay fixed for this
     * instance, even though the getters below are re-evaluated on each access.
     */
    private val persistentStorage by lazy {
        PersistentStorage(
            activity.lifecycleScope, dataKey, accountFilePath, accountFileName, crypto = false
        )
    }

    /**
     * Resolves to the external storage root followed by a folder named by the SDK storage prefix.
     */
    private val accountFilePath: String
        get() = Environment.getExternalStorageDirectory().absolutePath + "/" + MSDK.getStorageNamePrefix()

    private val accountFileName: String
        get() = GuestLocalBackupEnvironment.fileName

    override suspend fun findBackAccountAsync(
        uidKey: String,
        passwordKey: String
    ): Result<GuestAccount> = suspendCancellableCoroutine {
        // Both keys are read from a single load callback, so the suspended call resumes only once,
        // when that callback runs.
        persistentStorage.load { data ->
            val uid = data[uidKey].orEmpty()
            // Missing keys become empty strings, so this always yields Success; callers must check
            // for an empty uid or password themselves.
            val password = data[passwordKey].orEmpty()
            it.resume(Result.Success(GuestAccount(uid, password)))
        }
    }

    override fun requestPermissions(callback: (Boolean) -> Unit) {
        // The callback gets true only if every one of the requested permissions was granted.
        activity.requestForPermissions(R.string.recover_guest_permission_rationale) { result ->
            callback(result.all { it.isGranted })
        }.launch(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        )
    }

    override fun save(map: Map<String, String>, callback: (Boolean) -> Unit) {
        if (PermissionUtils.checkWriteExternalStoragePermission(activity, false)) {
            persistentStorage.save(map, callback)
        } else {
            callback(false)
        }
    }

    /**
     * Always returns false, because the external file can only be written through the asynchronous
     * callback path.
     */
    override fun saveSync(map: Map<String, String>): Boolean {
        Logger.w("can not save synchronously", false)
        return false
    }

    override fun load(callback: (Map<String, String>) -> Unit) {
        if (PermissionUtils.checkReadExternalStoragePermission(activity, false)) {
            persistentStorage.load(callback)
        } else {
            callback(emptyMap())
        }
    }

    /**
     * Always returns an empty map, so an empty result here does not mean the backup file is empty.
     */
    override fun loadSync(): Map<String, String> {
        Logger.w("can not load synchronously", false)
        return emptyMap()
    }

    override fun remove(vararg keys: String) {
        if (PermissionUtils.checkWriteExternalStoragePermission(activity, false)) {
            persistentStorage.remove(*keys)
        }
    }

    override fun clear() {
        if (PermissionUtils.checkWriteExternalStoragePermission(activity, false)) {
            persistentStorage.clear()
        }
    }
}
