package com.ixtefen.sdk.android.utils

import android.net.Uri
import com.ixtefen.sdk.android.exts.fileNameExtension
import com.ixtefen.sdk.android.model.FileType

/** The extension of an image's or a video's file name, or null when it has none. */
internal object FileExtParser {
    suspend fun getImgFileExt(uriUtils: UriUtils, uri: Uri): String? =
        uriUtils.getFileName(uri, FileType.IMAGE).fileNameExtension.ifEmpty { null }

    suspend fun getVideoFileExt(uriUtils: UriUtils, uri: Uri): String? =
        uriUtils.getFileName(uri, FileType.VIDEO).fileNameExtension.ifEmpty { null }
}
