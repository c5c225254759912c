/*
 * Stores bitmaps as encoded bytes in an OkHttp DiskLruCache in an app cache subdirectory, capped
 * at 50,000,000 bytes. Callers derive a file-safe key from a URI with generateKey, then put, get
 * or remove by that key; disk work runs on the IO dispatcher.
 */
package com.ixtefen.sdk.android.image

import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.getMSDKCacheDir
import com.ixtefen.sdk.android.exts.toBimap
import com.ixtefen.sdk.android.exts.toBytes
import com.ixtefen.sdk.android.exts.toSha256
import com.ixtefen.sdk.android.log.Logger

import java.io.File

import kotlinx.coroutines.withContext

import okhttp3.internal.cache.DiskLruCache
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.io.FileSystem

import okio.BufferedSink
import okio.buffer

class ImageDiskCache(cacheDir: File) : ImageCache {

    constructor(cacheDirName: String = "cache_images") : this(
        File(MSDK.application.getMSDKCacheDir(), cacheDirName)
    )

    private val maxDiskCacheSize = 50_000_000L
    private val diskCacheVersion = 1
    /**
     * The cache keeps one value per entry, so every read and write below uses index 0.
     */
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    private val diskLruCache: DiskLruCache =
        DiskLruCache(FileSystem.SYSTEM, cacheDir, diskCacheVersion, 1, maxDiskCacheSize, TaskRunner.INSTANCE)

    init {
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            Logger.w("can't make dirs in ${cacheDir.absolutePath}", false)
        }
    }

    /**
     * The URI's SHA-256 digest is Base64-encoded, then stripped to lowercase letters, digits, '_'
     * and '-' and cut to 120 characters, giving a usable entry name.
     */
    override fun generateKey(uri: Uri): String {
        return Base64.encodeToString(uri.toString().toSha256(), 10)
            .replace("[^a-z0-9_-]".toRegex(), "")
            .take(120)
            .lowercase()
    }

    override suspend fun put(key: String, bitmap: Bitmap) = withContext(MSDKDispatchers.IO) {
        // Does nothing if the bitmap cannot be encoded or the entry is already being edited.
        val data = bitmap.toBytes() ?: return@withContext
        val editor = diskLruCache.edit(key) ?: return@withContext
        var sink: BufferedSink? = null
        try {
            sink = editor.newSink(0).buffer()
            sink.write(data)
            // Closed before commit so the buffered bytes reach the entry file; any failure aborts
            // the edit and leaves the old value.
            sink.close()
            editor.commit()

            diskLruCache.flush()
        } catch (e: Exception) {
            editor.abort()
        } finally {
            sink?.close()
        }
    }

    override suspend fun get(key: String): Bitmap? = withContext(MSDKDispatchers.IO) {
        val snapshot = diskLruCache.get(key) ?: return@withContext null
        val bitmap = snapshot.getSource(0).buffer().use { buffer ->
            buffer.readByteArray().toBimap()
        }
        // Releases the snapshot's open file once the bytes are read.
        snapshot.close()
        bitmap
    }

    override suspend fun remove(key: String): Boolean {
        return try {
            withContext(MSDKDispatchers.IO) {
                diskLruCache.remove(key)
            }
        } catch (e: Exception) {
            false
        }
    }
}
