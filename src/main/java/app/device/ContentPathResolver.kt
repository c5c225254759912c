/*
 * Converts content, document and file URIs into file-system paths or display names by querying
 * Android's content providers. resolveUriPath routes document URIs by authority to
 * external-storage, downloads or media-store handling. Other content URIs read the _data column,
 * and any other URI falls back to its own path. resolvePath returns a file name instead. Every
 * provider lookup goes through queryFirstColumn, which runs one single-column query on the IO
 * dispatcher.
 */
package app.device

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import app.net.helpers.toLongOrElse as parseLongOr
import kotlinx.coroutines.withContext
import msdk.ShareType

class ContentPathResolver(
    private val context: Context
) {

    private suspend fun resolveDocumentPath(uri: Uri?, shareType: ShareType): String? {
        val docId: String = try {
            // getDocumentId throws IllegalArgumentException for non-document URIs. The resulting
            // empty id leads to null unless the authority is downloads.
            DocumentsContract.getDocumentId(uri)
        } catch (_: IllegalArgumentException) { "" }
        // limit = 2 keeps later colons in the path, so "primary:DCIM/a:b.jpg" splits into
        // "primary" and "DCIM/a:b.jpg".
        val split = docId.split(":", limit = 2)
        // Ids without a colon return null unless they come from the downloads provider.
        if (split.size < 2 && !"com.android.providers.downloads.documents".equals(uri?.authority, true)) return null

        val type = split[0]
        // Downloads ids such as "1234" have no colon, so the second part defaults to empty, and
        // that branch uses the whole docId.
        val id = split.getOrElse(1) { "" }

        return when {
            "com.android.externalstorage.documents".equals(uri?.authority, true) ->
                resolvePrimaryStoragePath(type, id)

            "com.android.providers.downloads.documents".equals(uri?.authority, true) ->
                resolveDownloadPath(docId, shareType)

            "com.android.providers.media.documents".equals(uri?.authority, true) ->
                resolveMediaStorePath(type, id, shareType)

            "content".equals(uri?.scheme, true) -> queryDataPath(uri, shareType)
            else -> null
        }
    }

    private suspend fun resolveDownloadPath(docId: String, shareType: ShareType): String? {
        // A "raw:/" document id carries the file path itself.
        if (docId.startsWith("raw:/")) return Uri.parse(docId).path

        val contentUris = arrayOf(
            "content://downloads/public_downloads",
            "content://downloads/my_downloads"
        )

        // Tries public_downloads first, then my_downloads, with the id parsed by parseLongOr and 0
        // as its fallback; the first non-empty _data value wins.
        contentUris.forEach { base ->
            val contentUri = ContentUris.withAppendedId(
                Uri.parse(base),
                docId.parseLongOr(0)
            )
            val path = queryDataPath(contentUri, shareType)
            if (!path.isNullOrEmpty()) return path
        }

        return null
    }

    /**
     * "primary" with id "DCIM/a.jpg" yields the external storage directory plus "/DCIM/a.jpg"; any
     * other volume gives null.
     */
    private fun resolvePrimaryStoragePath(type: String, id: String): String? =
        if ("primary".equals(type, true))
            "${Environment.getExternalStorageDirectory()}/$id"
        else null

    private suspend fun resolveMediaStorePath(type: String, id: String, shareType: ShareType): String? {
        // For "image:42" this queries the images collection with _id=42; an unknown type leaves
        // the URI null, which queryDataPath turns into null.
        val contentUri = when (type) {
            "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> null
        }
        return queryDataPath(contentUri, shareType, "_id=?", arrayOf(id))
    }

    private suspend fun queryDisplayName(
        uri: Uri?,
        shareType: ShareType = ShareType.IMAGE,
        selection: String? = null,
        selectionArgs: Array<String>? = null
    ): String? {
        if (uri == null)
            return null

        return queryColumn(uri, "_display_name", selection, selectionArgs)
    }

    private suspend fun queryDataPath(
        uri: Uri?,
        shareType: ShareType,
        selection: String? = null,
        selectionArgs: Array<String>? = null
    ): String? {
        if (uri == null)
            return null

        return queryColumn(uri, column = "_data", selection, selectionArgs)
    }

    private suspend fun queryColumn(
        uri: Uri,
        column: String,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? = queryFirstColumn(uri, column, selection, selectionArgs) { cursor, index -> cursor.getString(index) }


    // Reads the given column of the first row on the IO dispatcher.
    private suspend fun <T : Any> queryFirstColumn(
        uri: Uri,
        column: String,
        selection: String?,
        selectionArgs: Array<String>?,
        getValue: (Cursor, Int) -> T?
    ): T? = withContext(IoDispatchers.IO) {
        // use closes the cursor on every exit; a null cursor, an empty result or a missing column
        // all yield null.
        context.contentResolver.query(
            uri,
            arrayOf(column),
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            if (!cursor.moveToFirst()) return@use null
            val index = cursor.getColumnIndex(column)
            if (index < 0) return@use null
            getValue(cursor, index)
        }
    }

    suspend fun resolvePath(uri: Uri?, shareType: ShareType): String? {
        if (uri == null)
            return null

        // The last path segment is used directly when it looks like a file name.
        return uri.lastPathSegment?.let { seg ->
            seg.takeIf { it.indexOf(".") > 0 }
        } ?: queryDisplayName(uri, shareType)
    }

    /**
     * Public entry point for paths; file and other non-content URIs return their own path.
     */
    suspend fun resolveUriPath(uri: Uri?, shareType: ShareType): String? = when {
        DocumentsContract.isDocumentUri(context, uri) -> resolveDocumentPath(uri, shareType)
        "content".equals(uri?.scheme, true) -> queryDataPath(uri, shareType)
        else -> uri?.path
    }
}
