/*
 * Keeps a guest account's key/value data in a timestamped ".jpg" file under the public DCIM
 * directory, and falls back to the legacy backup when no such file exists. Lookups pick the most
 * recently modified matching file. If that file can't be written, recovery copies it to a new name
 * first. Reads go to the legacy backup when no writable file is found. Writes always go to the
 * lazily created storage. The storage is bound to one file name on first use and keeps it for the
 * life of this object.
 */
package com.ixtefen.sdk.android.login.guest.backup

import android.Manifest
import android.app.Activity
import android.os.Build
import android.os.Environment
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.Result as MSDKResult
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.exts.requestForPermissions
import app.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.login.model.GuestAccount
import com.ixtefen.sdk.android.storage.PersistentStorage
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class GuestDefaultLocalBackup(
    private val activity: Activity,
    private val dataKey: String
) : GuestLocalBackup {
    /**
     * Resolved once, on first access: the newest writable backup file if there is one, otherwise a
     * fresh timestamped name. Later changes on disk don't rebind it.
     */
    private val persistentStorage: PersistentStorage by lazy {
        val fallbackFile = getAvailableAccountFile()
        createPersistentStorage(fallbackFile?.name ?: newAccountFileName())
    }
    private val fallbackReadBackup: GuestLegacyLocalBackup by lazy {
        GuestLegacyLocalBackup(activity, dataKey)
    }

    private fun createPersistentStorage(fileName: String): PersistentStorage {
        return PersistentStorage(
            activity.getLifecycleScope(),
            dataKey,
            accountFilePath(),
            fileName
        )
    }

    private fun accountFilePath(): String {
        // The backup folder is the public DCIM path joined with the SDK's storage prefix for this
        // package.
        return "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath}${File.separator}${MSDK.getStorageNamePrefix(activity.packageName)}"
    }

    private fun newAccountFileName(): String {
        // Seconds, not milliseconds. For example 1700000000123 ms gives "<base>_1700000000.jpg",
        // so two calls within the same second produce the same name.
        val timestamp = System.currentTimeMillis() / 1000 // convert to seconds
        return "${GuestLocalBackupEnvironment.baseFileName}_$timestamp.jpg"
    }

    /**
     * Returns the most recently modified guest account file in the backup directory.
     */
    private fun getAccountFile(): File? {
        // walk() also descends into subfolders. Sorting ascending by modification time and taking
        // the last element yields the newest file, or null if the folder is missing or has no
        // match.
        return File(accountFilePath()).walk()
            .filter { it.name.startsWith(GuestLocalBackupEnvironment.baseFileName) }
            .sortedBy { it.lastModified() }
            .lastOrNull()
    }

    private fun getAvailableAccountFile(): File? {
        return getAccountFile()?.takeIf { it.canWrite() }
    }

    override suspend fun findBackAccountAsync(uidKey: String, passwordKey: String): MSDKResult<GuestAccount> = withContext(MSDKDispatchers.IO) {
        val file = getAccountFile()
        if (file == null) {
            return@withContext findBackAccountFallback(uidKey, passwordKey)
        }

        // The file found here may be read-only. The lazy persistentStorage field isn't reused
        // because it may point at a different file.
        val persistentStorage = if (file.canWrite()) {
            createPersistentStorage(file.name)
        } else {
            // the existing file is not writable, so copy it to a new file that can be written
            val newFileName = newAccountFileName()
            // overwrite = true lets a same-second name collision replace the earlier copy instead
            // of throwing.
            file.copyTo(File(accountFilePath(), newFileName), overwrite = true)
            createPersistentStorage(newFileName)
        }
        // Bridges the callback-based load into this coroutine. Missing keys become empty strings,
        // so this path always reports Success.
        return@withContext suspendCancellableCoroutine { continuation ->
            persistentStorage.load { accountInfo ->
                val uid = accountInfo[uidKey] ?: ""
                val password = accountInfo[passwordKey] ?: ""
                continuation.resume(
                    MSDKResult.Success(GuestAccount(uid = uid, password = password))
                )
            }
        }
    }

    /**
     * Runs on the main thread, where the legacy backup's permission request is made.
     */
    private suspend fun findBackAccountFallback(uidKey: String, passwordKey: String): MSDKResult<GuestAccount> = withContext(Dispatchers.Main) {
        // A denied permission isn't treated as an error: it returns Success with a default
        // GuestAccount.
        if (!fallbackReadBackup.requestPermissions()) {
            return@withContext MSDKResult.Success(GuestAccount())
        }

        fallbackReadBackup.findBackAccountAsync(uidKey, passwordKey).also { result ->
            if (result is MSDKResult.Success) {
                val (uid, password) = result.data
                // Credentials recovered from the legacy backup are written into the current
                // storage, so the next lookup finds a backup file directly.
                save(uid, password)
            }
        }
    }

    override fun requestPermissions(callback: (Boolean) -> Unit) {
        // From API 33 (TIRAMISU) image-read access is READ_MEDIA_IMAGES. Below API 30 (R),
        // WRITE_EXTERNAL_STORAGE is added too. For example, API 28 requests READ_EXTERNAL_STORAGE
        // plus WRITE_EXTERNAL_STORAGE.
        val permissions = arrayOf(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE,
        ).run {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                this.plus(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else this
        }
        activity.requestForPermissions(R.string.recover_guest_permission_rationale) { results ->
            val isGranted = results.all { it.isGranted }
            // Reports true only when every requested permission was granted.
            callback(isGranted)
        }.launch(permissions)
    }

    override fun load(callback: (Map<String, String>) -> Unit) {
        // Checked on every call, though persistentStorage itself stays bound to whichever file it
        // picked first.
        if (getAvailableAccountFile() != null) {
            persistentStorage.load(callback)
        } else {
            fallbackReadBackup.load(callback)
        }
    }

    override fun loadSync(): Map<String, String> {
        if (getAvailableAccountFile() != null) {
            // A null result from the current storage falls through to the legacy backup.
            persistentStorage.loadSync()?.let { return it }
        }
        return fallbackReadBackup.loadSync()
    }

    override fun save(map: Map<String, String>, callback: (Boolean) -> Unit) {
        // If no backup file existed when persistentStorage was first resolved, it writes to a
        // newly named file.
        persistentStorage.save(map, callback)
    }

    override fun saveSync(map: Map<String, String>) = persistentStorage.saveSync(map)

    override fun remove(vararg keys: String) = persistentStorage.remove(*keys)

    override fun clear() = persistentStorage.clear()
}
