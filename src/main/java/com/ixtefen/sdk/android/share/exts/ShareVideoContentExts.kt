/*
 * Resolves a Uri for a ShareVideoContent's video. On first use it saves videoRes to a file through
 * FileUtils and caches the path in videoFilePath, so later calls reuse it.
 */
package com.ixtefen.sdk.android.share.exts

import android.net.Uri

import com.ixtefen.sdk.android.share.model.ShareVideoContent
import com.ixtefen.sdk.android.share.utils.ShareUtils
import com.ixtefen.sdk.android.utils.FileUtils

suspend fun ShareVideoContent.getVideoUri(fileName: String): Uri? {
    return FileUtils.getFileUri(getVideoFilePath(fileName))
}

private suspend fun ShareVideoContent.getVideoFilePath(fileName: String): String? {
    if (videoFilePath != null) {
        return videoFilePath
    }
    val ext = ShareUtils.fallbackFileExtension(fileName, videoRes, "mp4")
    videoFilePath = FileUtils.saveRawToFileAsync(videoRes, ext)
    return videoFilePath
}
