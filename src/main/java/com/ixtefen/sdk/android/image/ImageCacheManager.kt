/*
 * Layers an in-memory image cache in front of a disk cache. Both levels use the key from
 * diskCache.generateKey, so they stay aligned. Reads check memory first, then disk or a local
 * decode, and copy hits into memory.
 */
package com.ixtefen.sdk.android.image

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.URLUtil
import com.ixtefen.sdk.android.utils.UriUtils

class ImageCacheManager {

    private val memoryCache = ImageMemoryCache()

    private val diskCache = ImageDiskCache()

    suspend fun put(uri: Uri, bitmap: Bitmap) {
        val key = diskCache.generateKey(uri)
        memoryCache.put(key, bitmap)
        diskCache.put(key, bitmap)
    }

    suspend fun get(uri: Uri): Bitmap? {
        val key = diskCache.generateKey(uri)
        memoryCache.get(key)?.let {
            return it
        }
        // Local URIs skip the disk cache and are decoded each time memory misses.
        var bitmap = if (!URLUtil.isNetworkUrl(uri.toString())) {
            // 如果不是网络 uri, 直接将 uri 转成 bitmap 并缓存
            UriUtils.imageFileUriToBitmap(uri)
        } else {
            diskCache.get(key)
        }

        if (bitmap != null) {
            memoryCache.put(key, bitmap)
        }
        return bitmap
    }

    /**
     * On a miss, the bitmap is loaded from the URI and written to both levels.
     */
    suspend fun getOrPut(uri: Uri): Bitmap? {
        get(uri)?.let {
            return it
        }
        return UriUtils.imageUriToBitmap(uri)?.let {
            put(uri, it)
            it
        }
    }

    suspend fun remove(uri: Uri): Boolean {
        val key = diskCache.generateKey(uri)
        val memoryRemoved = memoryCache.remove(key)
        val diskRemoved = diskCache.remove(key)
        // Both removals run before the result is combined, so true means at least one level held
        // the key.
        return memoryRemoved || diskRemoved
    }
}
