/*
 * Resolves a Uri for a ShareImageContent's image and reuses imageFilePath when it is already set.
 * Otherwise it decodes a bitmap from imageRes, falling back to imageData, then saves it to a file
 * and caches that path on the content. Resource decoding runs on the IO dispatcher, and an
 * OutOfMemoryError there yields null, so imageData is tried next.
 */
package com.ixtefen.sdk.android.share.exts

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.toBimap
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.utils.ShareUtils
import com.ixtefen.sdk.android.utils.FileUtils

import kotlinx.coroutines.withContext

suspend fun ShareImageContent.getImageUri(fileName: String): Uri? {
    return FileUtils.getFileUri(getImageFilePath(fileName))
}

private suspend fun ShareImageContent.getImageFilePath(fileName: String): String? {
    if (imageFilePath != null) {
        return imageFilePath
    }
    // ShareUtils derives the extension from fileName and imageRes, with png as the fallback.
    val ext = ShareUtils.fallbackFileExtension(fileName, imageRes, "png")
    val bitmap = decodeBitmap()
    if (bitmap != null) {
        try {
            imageFilePath = FileUtils.saveBitmapToFileAsync(bitmap, ext)
        } finally {
            // Recycles the bitmap even when saving throws, and skips it if already recycled.
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
    }
    // Stays null when neither source produced a bitmap.
    return imageFilePath
}

private suspend fun ShareImageContent.decodeBitmap(): Bitmap? {
    var bitmap = decodeBitmapFromResource()
    if (bitmap == null && imageData != null) {
        bitmap = imageData?.toBimap()
    }
    return bitmap
}

private suspend fun ShareImageContent.decodeBitmapFromResource(): Bitmap? {
    return withContext(MSDKDispatchers.IO) {
        var bitmap: Bitmap? = null
        try {
            if (imageRes != 0) {
                bitmap = BitmapFactory.decodeResource(MSDK.application.resources, imageRes)
            }
        } catch (_: OutOfMemoryError) {
        }
        bitmap
    }
}
