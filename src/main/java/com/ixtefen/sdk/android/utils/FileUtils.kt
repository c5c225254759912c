package com.ixtefen.sdk.android.utils

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.getMSDKCacheDir
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.withContext

/**
 * Assumes there is an existing FileProvider for "{package-name}.msdk.fileprovider".
 *
 * Uri is obtained using that FileProvider. It is required if you wish to send the path to consumer apps.
 */
internal object FileUtils {

    /**
     * A null or empty path gives null without touching the file system.
     */
    fun getFileUri(filePath: String?): Uri? = filePath?.takeIf { it.isNotEmpty() }?.let { File(it).let { getFileUri(it) } }

    /** Returns null if [file] doesn't exist or the FileProvider can't serve it */
    fun getFileUri(file: File): Uri? {
        // A missing file returns null before FileProvider is consulted.
        if (!file.exists()) return null

        val authority = "${MSDK.application.packageName}.msdk.fileprovider"
        return try {
            // getUriForFile throws when the file lies outside the provider's configured roots;
            // that case becomes null.
            FileProvider.getUriForFile(MSDK.application, authority, file)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Creates [dirPath] (one level only) if it doesn't exist and returns false if that fails.
     *
     * @param block function in which you write to the target file, returning false if writing was unsuccessful.
     * It runs on the IO dispatcher.
     */
    private suspend fun saveToFileAsync(dirPath: String, fileName: String, overwrite: Boolean = true, block: (File) -> Boolean): Boolean {
        val dir = File(dirPath)
        // mkdir creates only the last path segment, so a missing parent makes this return false
        // and the block never runs.
        if (!dir.exists() && !dir.mkdir()) return false
        return withContext(MSDKDispatchers.IO) {
            val file = File(dir, fileName)
            // With overwrite false the existing file is kept so the block can append to it.
            if (overwrite && file.exists()) file.delete()
            block(file)
        }
    }

    /**
     * [overwrite] true replaces the file contents, false appends [data] to them
     */
    suspend fun saveTextToFileAsync(data: String, dirPath: String, fileName: String, overwrite: Boolean = true): Boolean =
        saveToFileAsync(dirPath, fileName, overwrite) {
            if (overwrite) it.writeText(data)
            else it.appendText(data)
            // Always true here; an I/O error surfaces as an exception rather than false.
            true
        }

    /** Reads the text of [file] on the IO dispatcher; returns an empty string if the file doesn't exist */
    suspend fun loadTextFromFileAsync(file: File): String = if (!file.exists()) "" else
        withContext(MSDKDispatchers.IO) { file.readText() }

    /**
     * Returns the saved PNG's path, or an empty string when the bitmap is null or saving fails.
     */
    suspend fun saveBitmapToFileAsync(bitmap: Bitmap?, fileName: String, dirPath: String = MSDK.application.getMSDKCacheDir().absolutePath): String {
        if (bitmap == null) return ""
        val saved = saveToFileAsync(dirPath, fileName) {
            FileOutputStream(it).use { fos ->
                val compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
                // A false result from compress makes the caller return an empty string.
                compressed
            }
        }
        // For example, "/cache" and "a.png" give "/cache/a.png".
        return if (saved) "$dirPath${File.separator}$fileName" else ""
    }

    suspend fun saveRawToFileAsync(rawRes: Int, fileName: String, dirPath: String = MSDK.application.getMSDKCacheDir().absolutePath): String {
        // Resource id 0 is never valid, so it is rejected before any file is created.
        if (rawRes == 0) return ""

        val saved = saveToFileAsync(dirPath, fileName) {
            FileOutputStream(it).use { fos ->
                MSDK.application.resources.openRawResource(rawRes).use { rin ->
                    val buffer = ByteArray(1024)
                    while (true) {
                        val read = rin.read(buffer)
                        // read returns -1 at end of stream; data is copied in 1024-byte chunks.
                        if (read <= 0) break
                        fos.write(buffer, 0, read)
                    }
                    fos.flush()
                }
            }
            return@saveToFileAsync true
        }
        return if (saved) "$dirPath${File.separator}$fileName" else ""
    }

    /**
     * The extension is the text after the last dot, so "clip.mp4" gives "mp4"; a name with no dot
     * gives null.
     */
    fun getMimeType(fileName: String?): String? = fileName
        ?.substringAfterLast(".", "")
        ?.takeIf { it.isNotEmpty() }
        ?.let { extension ->
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }

    suspend fun createVideoThumbnail(videoPath: String, size: Int): Bitmap? {
        val uri = Uri.parse(videoPath)
        return UriUtils.videoUriToBitmap(uri, size)
    }
}
