/*
 * Keeps a guest account backup as one encrypted file in shared external storage through
 * MediaStore, implementing LocalBackup on the activity's lifecycleScope context. Saving adds
 * version, package and device fields to the caller's map, encodes it with the given MapCodec and
 * writes it through writeBackupFile, which first locates the current file with findBackupUri.
 * Loading gets a Uri from FindBackGuestProxyActivity, then reads, decrypts, decodes and
 * owner-checks the file and removes the added fields before calling back. Public operations launch
 * on Dispatchers.Main.immediate and switch to the IO dispatcher for ContentResolver calls.
 */
package com.ixtefen.sdk.android.login.guest.backup

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import backup.BackupConfig
import backup.LocalBackup
import app.callback.Result2
import app.callback.ResultCallback
import app.callback.SdkCore
import app.device.BuildInfo
import app.device.CryptoUtil
import lifecycle.lifecycleScope
import helpers.withMessage
import app.storage.ExternalFileStore
import util.GsonHolder
import concurrency.IoDispatchers
import deviceid.DeviceIdManager
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.coroutines.CoroutineContext
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.google.gson.JsonParser
import msdk.ErrorCodes

class GuestBackupStore(private val activity: Activity, private val dataParser: ExternalFileStore.MapCodec) : LocalBackup, CoroutineScope {

    private val scope = activity.lifecycleScope
    /**
     * Every bare launch in this class runs in the context of the activity's lifecycleScope.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    //保存账号到外部空间
    override fun saveBackup(map: Map<String, String>, callback: ResultCallback) {
        launch(Dispatchers.Main.immediate) {
            val toSave = map.toMutableMap().apply {
                // These keys are put after copying the caller's map, so they replace any
                // same-named caller entries; stripSensitiveFields removes the same three keys on
                // load.
                put("msdk_version_code", "224")
                put("package_name", SdkCore.application.packageName)
                put("device_id", DeviceIdManager.fetchDeviceId())
            }
            val content = dataParser.encode(toSave)
            val saved = writeBackupFile(content)
            // Any write failure, whether a null insert Uri, a null stream or an exception, is
            // reported as UNSUPPORTED_OPERATION with this fixed message.
            val result = if (saved) Result2.success else Result2.Failure(withMessage(ErrorCodes.UNSUPPORTED_OPERATION, "Failed to write to external storage"))
            callback.onResult(result)
        }
    }

    //从外部空间读取账号
    override fun loadBackup(callback: ResultCallback) {
        // The Uri of the backup file arrives later through the proxy activity's callback, and
        // loadBackupResult finishes the work.
        FindBackGuestProxyActivity.launch(activity) { r -> loadBackupResult(callback, r) }
    }

    private fun loadBackupResult(callback: ResultCallback, result: Result2<*>) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            // A Failure passes through unchanged; a Success must carry a Uri whose content is
            // read, decoded and owner-checked. A failed owner check yields Success with an empty
            // map, not a Failure.
            val fileResult = when (result) {
                is Result2.Failure -> result
                is Result2.Success -> Result2.Success(readBackupContent(result.data as Uri).let { content ->
                    readMapIf(content) { map ->
                        validateBackupOwner(map["device_id"] ?: "", map["package_name"] ?: "")
                    }
                })
            }

            // Only a successful result has the added fields removed, e.g. {token=a, device_id=d,
            // package_name=p, msdk_version_code=v} reaches the callback as {token=a}.
            if (fileResult is Result2.Success) {
                Result2.Success(stripSensitiveFields(fileResult.data))
            } else {
                fileResult
            }.also { callback.onResult(it) }
        }
    }

    override fun checkSupported(callback: (Boolean) -> Unit) {
        // Answers true at once, without any check.
        callback(true)
    }

    /**
     * 清除本地备份文件
     */
    override fun clear() {
        launch(Dispatchers.Main.immediate) { deleteBackup() }
    }

    /**
     * 通过指定 key 从备份 JSON 中移除字段
     */
    override fun removeBackupKeys(vararg keys: String) {
        launch(Dispatchers.Main.immediate) {
            // When the parsed content is not a JSON object the call returns without writing;
            // otherwise the listed keys are removed and the object is written back, encrypted,
            // through writeBackupFile.
            val json = JsonParser.parseString(loadBackupContent()).takeIf { it.isJsonObject }?.asJsonObject ?: return@launch
            keys.forEach { json.remove(it) }
            writeBackupFile(GsonHolder.gson.toJson(json))
        }
    }

    /**
     * 从 external 空间中删除备份文件
     */
    private suspend fun deleteBackup() {
        // With no matching MediaStore entry there is nothing to delete and the call ends quietly.
        val uri = findBackupUri() ?: return
        withContext(IoDispatchers.io()) { activity.contentResolver.delete(uri, null, null) }
    }

    /**
     * 解析 contentDecoded 为 Map,再通过 [predicate] 映射函数来检验 map 的合法性.
     * 不合法返回 emptyMap, 合法则直接返回 map
     */
    private suspend fun readMapIf(contentDecoded: String, predicate: suspend (Map<String, String>) -> Boolean): Map<String, String> =
        dataParser.decode(contentDecoded).let { map -> if (!predicate(map)) emptyMap() else map }


    /**
     * 使用 MediaStore 查找备份文件
     */
    private suspend fun queryBackupCursor(): Cursor? = withContext(IoDispatchers.io()) {
        val contentResolver = activity.contentResolver
        val projection = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH)
        val selection = "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ? AND ${MediaStore.MediaColumns.RELATIVE_PATH} = ?"
        // The LIKE pattern matches any display name that starts with the prefix's base name,
        // limited to exactly the configured relative path.
        val selectionArgs = arrayOf(BackupConfig.file.prefix.nameWithoutExtension + "%", BackupConfig.relativePath())
        return@withContext contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, null)
    }

    private suspend fun findBackupUri(): Uri? = withContext(IoDispatchers.io()) {
        return@withContext queryBackupCursor()?.use { cursor ->
            if (!cursor.moveToFirst()) return@use null
            val collection = MediaStore.Files.getContentUri("external")
            val idColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID)
            // A missing _ID column yields null, which callers treat as no backup.
            if (idColumn >= 0) ContentUris.withAppendedId(collection, cursor.getLong(idColumn)) else null
        }
    }

    private suspend fun readBackupContent(uri: Uri?): String = uri?.let {
        withContext(IoDispatchers.io()) {
            activity.contentResolver.openInputStream(it)?.use { input ->
                BufferedReader(InputStreamReader(input, Charsets.UTF_8), 8192).use { reader ->
                    val raw = reader.readText()
                    // The raw text is used unchanged whenever decryptAes returns an empty string.
                    // A null Uri or a null stream ends as an empty string through orEmpty.
                    CryptoUtil.decryptAes(raw, BuildInfo.aesKey()).ifEmpty { raw }
                }
            }
        }
    }.orEmpty()

    private suspend fun loadBackupContent(): String {
        val uri = findBackupUri()
        return readBackupContent(uri)
    }

    /**
     * 写文件到 external 储存中(覆盖模式)
     */
    private suspend fun writeBackupFile(content: String): Boolean {
        // The old entry is looked up before inserting, so the lookup cannot return the new row; it
        // is deleted only after the new write succeeds, so a failed write leaves the previous
        // backup in place.
        val oldUri = findBackupUri()
        val written = withContext(IoDispatchers.io()) {
            try {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, BackupConfig.file.displayName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream")
                    put(MediaStore.Files.FileColumns.RELATIVE_PATH, BackupConfig.relativePath())
                    put(MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME, activity.packageName)
                }
                val resolver = activity.contentResolver
                resolver.insert(MediaStore.Files.getContentUri("external"), values)?.let { uri ->
                    val ok = try {
                        resolver.openOutputStream(uri)?.use { outputStream ->
                            val encrypted = CryptoUtil.encryptAes(content, BuildInfo.aesKey())
                            outputStream.write(encrypted.toByteArray(Charsets.UTF_8))
                            outputStream.flush()
                            true
                        } ?: false
                    } catch (e: Exception) {
                        false
                    }
                    // An inserted row that was not fully written is deleted, so later queries
                    // cannot find an empty or partial entry.
                    if (!ok) resolver.delete(uri, null, null)
                    ok
                } ?: false
            } catch (e: Exception) {
                false
            }
        }
        if (written && oldUri != null) {
            withContext(IoDispatchers.io()) { activity.contentResolver.delete(oldUri, null, null) }
        }
        return written
    }

    /**
     * 移除保存时附加的 msdk_version_code、package_name、device_id 字段后返回
     */
    private fun stripSensitiveFields(map: Map<String, String>): Map<String, String> {
        // Works on a copy, so the caller's map is not changed.
        return map.toMutableMap().apply {
            remove("msdk_version_code")
            remove("package_name")
            remove("device_id")
        }
    }

    /**
     * 校验备份归属：未开启 guestBackup 配置时直接通过；否则非空的 device_id、package_name 须与当前一致才通过
     */
    private suspend fun validateBackupOwner(deviceIdBackup: String, packageNameBackup: String): Boolean {
        if (!SdkCore.configs.guestBackup.isEnabled) return true
        // Empty stored values pass: a backup with no device_id still validates if its package name
        // matches, while a non-empty device_id that differs from the current one fails.
        if (deviceIdBackup.isNotEmpty() && deviceIdBackup != DeviceIdManager.fetchDeviceId()) return false
        if (packageNameBackup.isNotEmpty() && packageNameBackup != SdkCore.application.packageName) return false
        return true
    }

}
