/*
 * Defines a suspending bitmap cache with string keys; by default, keys are a URI's string form.
 */
package com.ixtefen.sdk.android.image

import android.graphics.Bitmap
import android.net.Uri

interface ImageCache {
    fun generateKey(uri: Uri): String {
        return uri.toString()
    }

    suspend fun put(key: String, bitmap: Bitmap)

    suspend fun get(key: String): Bitmap?

    suspend fun remove(key: String): Boolean
}
