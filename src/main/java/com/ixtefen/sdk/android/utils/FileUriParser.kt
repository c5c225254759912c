/*
 * Resolves a content or file Uri into a display name, a filesystem path and a byte size.
 * getFilePath first handles document URIs by their provider authority (external storage,
 * downloads, media). Other content URIs are queried for their data column, and anything else falls
 * back to the Uri's own path. Every provider lookup goes through the generic queryInfo, which
 * reads one projected column from the first row on the IO dispatcher. getFileSize tries the size
 * column first, then the length of the file at the resolved path, then counts the bytes in the
 * stream.
 */
package com.ixtefen.sdk.android.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.BaseColumns
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.toLongOrElse
import com.ixtefen.sdk.android.model.FileType
import java.io.File
import kotlinx.coroutines.withContext

class FileUriParser(private val context: Context) {
    suspend fun getFileName(uri: Uri?, fileType: FileType): String? {
        if (uri == null) return null
        // The last segment counts as a name only if it has a dot after its first character:
        // "a.jpg" (dot at index 1) is kept, while ".nomedia" (index 0) or "1234" falls through to
        // a provider query.
        return uri.lastPathSegment?.takeIf { it.lastIndexOf(".") > 0 }
            ?: queryFileName(uri, fileType)
    }

    suspend fun getFilePath(uri: Uri?, fileType: FileType): String? {
        // DocumentProvider
        return if (DocumentsContract.isDocumentUri(context, uri)) {
            getFilePathForDocument(uri, fileType)
        } else if ("content".equals(uri?.scheme, ignoreCase = true)) {
            queryFilePath(uri, fileType)
        } else {
            uri?.path
        }
    }

    suspend fun getFileSize(uri: Uri?, fileType: FileType): Long? {
        if (uri == null) return null
        // A null size column, a missing column or an empty cursor all give null here, which moves
        // on to the path- and stream-based fallbacks.
        return queryInfo(uri, OpenableColumns.SIZE, null, null) { c, column ->
            if (c.isNull(column)) null else c.getLong(column)
        }
            ?: getFileSizeForFile(uri, fileType)
    }

    private suspend fun getFilePathForDocument(uri: Uri?, fileType: FileType): String? {
        // getDocumentId throws IllegalArgumentException for non-document URIs. The empty string
        // then splits to one element, so the size check below returns null outside downloads.
        val documentId = try {
            DocumentsContract.getDocumentId(uri)
        } catch (_: IllegalArgumentException) {
            ""
        }
        val split = documentId.split(":")
        // A document ID needs a type and an ID, except for downloads, which may be a plain number.
        // For example, "primary:DCIM/a.jpg" gives "primary" and "DCIM/a.jpg".
        if (split.size < 2 && !isDownloadsDocument(uri)) {
            return null
        }
        val id0 = split[0]
        // A plain numeric downloads ID such as "1234" has no second part, so this defaults to an
        // empty string.
        val id1 = split.getOrElse(1) { "" }
        return when {
            isExternalStorageDocument(uri) -> getFilePathForExternalDocument(id0, id1)
            // The whole document ID is passed rather than its split parts, because download IDs
            // may be a bare number or a "raw:/" path.
            isDownloadsDocument(uri) -> getFilePathForDownloadDocument(documentId, fileType)
            isMediaDocument(uri) -> getFilePathForMediaDocument(id0, id1, fileType)
            // Any other authority that uses the content scheme gets the generic data-column query.
            isContentScheme(uri) -> queryFilePath(uri, fileType)
            else -> null
        }
    }

    private fun isExternalStorageDocument(uri: Uri?): Boolean {
        return EXTERNAL_STORAGE_DOCUMENTS_AUTHORITY.equals(uri?.authority, ignoreCase = true)
    }

    private fun getFilePathForExternalDocument(type: String, id: String): String? {
        return if (PRIMARY.equals(type, ignoreCase = true)) {
            // The ID is appended to the storage root, so "DCIM/a.jpg" becomes "<root>/DCIM/a.jpg";
            // non-primary volumes give null.
            Environment.getExternalStorageDirectory().toString() + "/" + id
        } else {
            null
        }
    }

    private fun isDownloadsDocument(uri: Uri?): Boolean {
        return DOWNLOADS_DOCUMENT_AUTHORITY.equals(uri?.authority, ignoreCase = true)
    }

    private suspend fun getFilePathForDownloadDocument(
        documentId: String,
        fileType: FileType
    ): String? {
        if (documentId.startsWith("raw:/")) {
            // A "raw:/storage/x.pdf" ID parses with scheme "raw", so its path is "/storage/x.pdf".
            return Uri.parse(documentId).path
        }
        val contentUriPrefixes = arrayOf(
            "content://downloads/public_downloads",
            "content://downloads/my_downloads"
        )
        for (contentUriPrefix in contentUriPrefixes) {
            val contentUri = ContentUris.withAppendedId(
                Uri.parse(contentUriPrefix),
                documentId.toLongOrElse(0L)
            )
            val filePath = queryFilePath(contentUri, fileType)
            if (!filePath.isNullOrEmpty()) {
                return filePath
            }
        }
        return null
    }

    private fun isMediaDocument(uri: Uri?): Boolean {
        return MEDIA_DOCUMENT_AUTHORITY.equals(uri?.authority, ignoreCase = true)
    }

    private suspend fun getFilePathForMediaDocument(
        type: String,
        id: String,
        fileType: FileType
    ): String? {
        // An unknown type gives a null Uri, which makes queryFilePath return null.
        val contentUri = when (type) {
            "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> null
        }
        // For "image:42", the images table is queried with "_id=?" bound to "42".
        return queryFilePath(contentUri, fileType, BaseColumns._ID + "=?", arrayOf(id))
    }

    private fun isContentScheme(uri: Uri?): Boolean {
        return ContentResolver.SCHEME_CONTENT.equals(uri?.scheme, ignoreCase = true)
    }

    private suspend fun queryInfo(
        uri: Uri?,
        projection: String,
        selection: String? = null,
        selectionArgs: Array<String>? = null
    ): String? {
        return queryInfo(uri, projection, selection, selectionArgs) { cursor, column ->
            cursor.getString(column)
        }
    }

    /**
     * Shared by all lookups: block converts the single column of the first row into R. A null
     * cursor, an empty cursor or a missing column gives null.
     */
    private suspend fun <R> queryInfo(
        uri: Uri?,
        projection: String,
        selection: String?,
        selectionArgs: Array<String>?,
        block: (Cursor, Int) -> R?
    ): R? {
        return withContext(MSDKDispatchers.IO) {
            val projectionArray = arrayOf(projection)
            context.contentResolver.query(uri!!, projectionArray, selection, selectionArgs, null)
                ?.use { cursor ->
                    if (!cursor.moveToFirst()) return@use null
                    val columnIndex = cursor.getColumnIndex(projection)
                    // getColumnIndex returns -1 when the provider does not expose the column.
                    if (columnIndex < 0) return@use null
                    block.invoke(cursor, columnIndex)
                }
        }
    }

    private suspend fun queryFileName(
        uri: Uri?,
        fileType: FileType = FileType.IMAGE,
        selection: String? = null,
        selectionArgs: Array<String>? = null
    ): String? {
        if (uri == null) return null
        // VIDEO reads the video display-name column; every other type reads the openable
        // display-name column.
        return when (fileType) {
            FileType.VIDEO -> queryInfo(
                uri,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                selection,
                selectionArgs
            )

            else -> queryInfo(uri, OpenableColumns.DISPLAY_NAME, selection, selectionArgs)
        }
    }

    private suspend fun queryFilePath(
        uri: Uri?,
        fileType: FileType,
        selection: String? = null,
        selectionArgs: Array<String>? = null
    ): String? {
        if (uri == null) return null
        // VIDEO reads the video data column and every other type reads the image data column; both
        // hold the file path when the provider supplies one.
        return when (fileType) {
            FileType.VIDEO -> queryInfo(
                uri,
                MediaStore.Video.VideoColumns.DATA,
                selection,
                selectionArgs
            )

            else -> queryInfo(uri, MediaStore.Images.ImageColumns.DATA, selection, selectionArgs)
        }
    }

    private suspend fun getFileSizeForFile(uri: Uri?, fileType: FileType): Long? {
        // Any exception from path resolution or the file check is swallowed, so the stream count
        // below runs instead.
        try {
            val filePath = getFilePath(uri, fileType)
            val file = if (filePath == null) {
                null
            } else {
                File(filePath).takeIf { it.exists() }
            }
            if (file != null) {
                return file.length()
            }
        } catch (_: Exception) {
        }
        return getFileSizeFromStream(uri)
    }

    /**
     * Reads the whole stream to count it, so the cost grows with the file size. If openInputStream
     * returns null, the result is 0.
     */
    private suspend fun getFileSizeFromStream(uri: Uri?): Long {
        return withContext(MSDKDispatchers.IO) {
            var size = 0L
            context.contentResolver.openInputStream(uri!!)?.use { iS ->
                val buff = ByteArray(1024)
                var read = iS.read(buff)
                while (read != -1) {
                    // A single read may return fewer than 1024 bytes, so the actual count is added
                    // each time.
                    size += read
                    read = iS.read(buff)
                }
            }
            size
        }
    }

    /**
     * These authorities are compared case-insensitively with the Uri authority to choose the
     * document branch.
     */
    companion object {
        /**
         * ExternalStorageProvider
         */
        private const val EXTERNAL_STORAGE_DOCUMENTS_AUTHORITY = "com.android.externalstorage.documents"

        /**
         * DownloadsProvider
         */
        private const val DOWNLOADS_DOCUMENT_AUTHORITY = "com.android.providers.downloads.documents"

        /**
         * MediaProvider
         */
        private const val MEDIA_DOCUMENT_AUTHORITY = "com.android.providers.media.documents"

        /**
         * Volume type of the primary external storage.
         */
        private const val PRIMARY = "primary"
    }
}
