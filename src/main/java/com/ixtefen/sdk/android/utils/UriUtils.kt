/*
 * Turns content, file and network Uris into bitmaps and file metadata, running blocking I/O on
 * MSDKDispatchers.IO. Image decoding branches first on whether the Uri string is an http(s) URL,
 * then on API level to pick MediaStore or ImageDecoder. Video thumbnails come from a
 * MediaMetadataRetriever that is closed through a version-aware use helper. Path, name and size
 * lookups go to a new FileUriParser built on MSDK.application, while MIME lookup tries a
 * type-specific extension, then the ContentResolver, then a guess from the Uri text.
 */
package com.ixtefen.sdk.android.utils

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.model.FileType
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import kotlinx.coroutines.withContext

/**
 * Utility object for bitmap and Uri operations.
 * 
 */
object UriUtils {

    /**
     * Opens a blocking stream straight from the URL; the caller must be on an IO context and close
     * the stream, as imageUriToBitmap does with use.
     */
    private fun urlToInputStream(
        url: String,
    ): InputStream = URL(url).openStream()

    /**
     * Converts a [Uri] to a [Bitmap].
     *
     */
    suspend fun imageUriToBitmap(uri: Uri): Bitmap {
        // URLUtil.isNetworkUrl accepts only http and https strings; any other scheme, such as
        // content or file, takes the ContentResolver path.
        return if (URLUtil.isNetworkUrl(uri.toString())) {
            withContext(MSDKDispatchers.IO) {
                urlToInputStream(uri.toString()).use {
                    return@withContext BitmapFactory.decodeStream(it)
                }
            }
        } else {
            imageFileUriToBitmap(uri)
        }
    }

    /**
     * Converts a file [Uri] to a [Bitmap].
     *
     */
    suspend fun imageFileUriToBitmap(uri: Uri): Bitmap {
        val contentResolver: ContentResolver = MSDK.application.contentResolver
        return withContext(MSDKDispatchers.IO) {
            // ImageDecoder exists only from API 28, so older releases must use the deprecated
            // MediaStore call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                @Suppress("DEPRECATION")
                MediaStore.Images.Media.getBitmap(contentResolver, uri)
            } else {
                val source = ImageDecoder.createSource(contentResolver, uri)
                ImageDecoder.decodeBitmap(source)
            }
        }
    }

    /**
     * Converts a [Uri] to a [Bitmap].
     *
     */
    @Suppress("MagicNumber")
    suspend fun videoUriToBitmap(
        uri: Uri,
        size: Int = 512
    ): Bitmap {
        // size bounds both width and height; with the default 512, a 1920x1080 video yields a
        // 512x288 frame on API 27 and up.
        return withContext(MSDKDispatchers.IO) { getVideoFrame(uri, size) }
    }

    /**
     * MediaMetadataRetriever implements AutoCloseable only from API 29, so older releases call
     * release() in finally; either way the retriever is freed even when block throws.
     */
    private fun MediaMetadataRetriever.use(block: (MediaMetadataRetriever) -> Bitmap): Bitmap {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            (this as AutoCloseable).use { block(this) }
        } else {
            try {
                block(this)
            } finally {
                release()
            }
        }
    }

    private suspend fun getVideoFrame(
        uri: Uri,
        size: Int
    ): Bitmap = withContext(MSDKDispatchers.IO) {
        MediaMetadataRetriever().use {
            it.setDataSource(MSDK.application, uri)
            // getScaledFrameAtTime is available from API level 27.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // The time argument is in microseconds, so 1 * 1000L asks for 1 ms, and
                // OPTION_NEXT_SYNC takes the first sync frame at or after it.
                it.getScaledFrameAtTime(1 * 1000L, MediaMetadataRetriever.OPTION_NEXT_SYNC, size, size)!!
            } else {
                // The argument-free frameAtTime returns an unscaled frame, so size has no effect
                // below API 27.
                @Suppress("DEPRECATION")
                it.frameAtTime!!
            }
        }
    }

    /**
     * Get the real path given [android.net.Uri]
     *
     */
    suspend fun getFilePath(uri: Uri, fileType: FileType = FileType.DEFAULT): String {
        return FileUriParser(MSDK.application).getFilePath(uri, fileType).orEmpty()
    }

    /**
     * Get the file name given [android.net.Uri]
     *
     */
    suspend fun getFileName(uri: Uri, fileType: FileType = FileType.DEFAULT): String {
        return FileUriParser(MSDK.application).getFileName(uri, fileType).orEmpty()
    }

    /**
     * Get the file size given [android.net.Uri]
     *
     */
    suspend fun getFileSize(uri: Uri, fileType: FileType = FileType.DEFAULT): Long {
        // A null size comes back as 0L, so callers cannot tell an unknown size from an empty file.
        return FileUriParser(MSDK.application).getFileSize(uri, fileType) ?: 0L
    }

    /**
     * Get the MIME type given [android.net.Uri]
     *
     */
    suspend fun getMimeType(uri: Uri, fileType: FileType = FileType.DEFAULT): String? = withContext(MSDKDispatchers.IO) {
        when (fileType) {
            FileType.DEFAULT -> {
                MSDK.application.getContentResolver().getType(uri) ?: URLConnection.guessContentTypeFromName(uri.toString())
            }

            FileType.IMAGE -> {
                // this@UriUtils is needed because the bare this inside withContext is the
                // CoroutineScope. If the extension or its MIME mapping is null, the chain falls
                // back to the ContentResolver and then to a guess from the Uri text, the same
                // order as DEFAULT.
                FileExtParser.getImgFileExt(this@UriUtils, uri)?.let { ext ->
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                } ?: MSDK.application.getContentResolver().getType(uri) ?: URLConnection.guessContentTypeFromName(uri.toString())
            }

            FileType.VIDEO -> {
                FileExtParser.getVideoFileExt(this@UriUtils, uri)?.let { ext ->
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                } ?: MSDK.application.getContentResolver().getType(uri) ?: URLConnection.guessContentTypeFromName(uri.toString())
            }
        }
    }
}
