/*
 * Writes bitmaps, raw resources and text into a storage directory on the IO dispatcher, and
 * exposes files through a FileProvider content URI and a MIME lookup. Each save method hands a
 * writer lambda to createFileAsync, which prepares the directory, optionally deletes the old file,
 * runs the lambda and turns exceptions into false. The bitmap and resource savers return the
 * written path or an empty string.
 */
package app.device

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import app.callback.SdkCore
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import app.net.helpers.getStorageDir
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FileExporter {
    fun getMimeType(extension: String?): String? {
        // Takes the text after the last dot, so "a.b.png" gives "png", while a name without a dot
        // gives "" and so null.
        val extension2: String = extension?.substringAfterLast(".", "") ?: return null
        return if (extension2.isNotEmpty()) MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension2) else null
    }

    fun getFileUri(file: File): Uri? {
        if (!file.exists()) return null
        val context = SdkCore.application
        return try {
            // getUriForFile throws when the file lies outside the provider's configured paths,
            // which yields null here.
            FileProvider.getUriForFile(context, context.packageName + ".msdk.fileprovider", file)
        } catch (ignore: Exception) {
            null
        }
    }

    fun getFileUriFromPath(path: String?): Uri? {
        return if (!path.isNullOrEmpty()) return getFileUri(File(path)) else null
    }

    suspend fun readText(file: File): String {
        // A missing or unreadable file both give "", so an empty file cannot be told apart from a
        // failure.
        if (!file.exists()) return ""
        return withContext(IoDispatchers.IO) {
            try {
                file.readText()
            } catch (ioException: IOException) {
                ""
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // SAVE FILE
    ////////////////////////////////////////////////////////////////////////////////////////////

    suspend fun saveBitmap(bitmap: Bitmap?, fileName: String, dir: String = SdkCore.application.getStorageDir().absolutePath): String {
        if (bitmap == null) return ""
        val saved: Boolean = createFileAsync(dir, fileName) { file ->
            FileOutputStream(file).use { out ->
                val success: Boolean = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
                success
            }
        }
        // For example, dir "/data/out" and "a.png" give "/data/out/a.png".
        return if (saved) dir + File.separator + fileName else ""
    }

    suspend fun saveRawResource(resId: Int, fileName: String, dir: String = SdkCore.application.getStorageDir().absolutePath): String {
        // Resource id 0 is never valid on Android, so it is rejected before any file is created.
        if (resId == 0) return ""
        val saved: Boolean = createFileAsync(dir, fileName) { file ->
            FileOutputStream(file).use { out ->
                SdkCore.application.resources.openRawResource(resId).use { inputStream ->
                    val buffer = ByteArray(1024)
                    var length: Int
                    // read returns -1 at end of stream, which ends the copy.
                    while (inputStream.read(buffer).also { length = it } > 0) {
                        out.write(buffer, 0, length)
                    }
                    out.flush()
                }
                true
            }
        }
        return if (saved) dir + File.separator + fileName else ""
    }

    suspend fun saveText(text: String, dirPath: String, fileName: String, overwrite: Boolean): Boolean {
        return createFileAsync(dirPath, fileName, overwrite) { file ->
            if (overwrite) file.writeText(text) else file.appendText(text)
            true
        }
    }

    private suspend fun createFileAsync(dirPath: String, fileName: String, overwrite: Boolean = true, block: (File) -> Boolean): Boolean {
        val dir = File(dirPath)
        // mkdir creates only the last directory level, so a missing parent makes the call return
        // false.
        if ((!dir.exists() && !dir.mkdir())) return false
        return withContext(IoDispatchers.IO) {
            val file = File(dirPath, fileName)
            // Deleting first makes the writer start from an empty file.
            if (overwrite && file.exists()) {
                file.delete()
            }
            try {
                block(file)
            } catch (ignore: Exception) {
                false
            }
        }
    }

}
