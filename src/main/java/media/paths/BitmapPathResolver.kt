/*
 * Turns an attachment into a local file path. File attachments pass through unchanged. Resource
 * and image attachments are decoded to a bitmap, saved as a png, and the resulting path is stored
 * on the attachment so that later calls reuse it. resolveWithCache prefers a URI the file
 * attachment already has.
 */
package media.paths

import android.net.Uri
import android.graphics.Bitmap
import app.callback.SdkCore
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import app.device.FileExporter
import app.net.helpers.appendExtension
import app.net.helpers.decodeBytesAsync
import app.net.helpers.decodeResource
import app.share.Attachment
import app.share.BaseAttachment
import app.share.FileAttachment
import app.share.ImageAttachment
import app.share.ResourceAttachment
import kotlinx.coroutines.withContext

/**
 * Shared file-path resolver/cache for bitmap-backed [Attachment] payloads.
 *
 * Naming contract:
 * - [fileName] is WITHOUT extension. The `png` extension is appended automatically.
 * - Cache is persisted on the same [BaseAttachment] instance via [BaseAttachment.setFilePath].
 */
object BitmapPathResolver {
    suspend fun resolvePath(attachment: Attachment, fileName: String): String? {
        return resolveAndCache(attachment, fileName)
    }

    /**
     * Only resource and image attachments yield a bitmap; any other kind gets no file.
     */
    private suspend fun loadBitmap(attachment: BaseAttachment): Bitmap? {
        return when (attachment) {
            is ResourceAttachment -> decodeBitmap(attachment)
            is ImageAttachment -> attachment.imageData.decodeBytesAsync()
            else -> null
        }
    }

    /**
     * Decoding runs on the IO dispatcher to keep it off the caller's thread.
     */
    private suspend fun decodeBitmap(attachment: ResourceAttachment): Bitmap? =
        withContext(IoDispatchers.IO) {
            SdkCore.application.resources.decodeResource(attachment.resId)
        }

    private suspend fun resolveAndCache(attachment: Attachment, fileName: String): String? {
        if (attachment.isEmpty() || fileName.isEmpty()) return null
        if (attachment is FileAttachment) return attachment.filePath

        if (attachment !is BaseAttachment) return null

        // A stored path short-circuits decoding; nothing here clears it.
        attachment.filePath?.let { cached ->
            return cached
        }

        val bitmap = loadBitmap(attachment) ?: return null
        return try {
            val contentFileName = fileName.appendExtension { "png" }
            // A null save result is also stored, which leaves the cache empty, so the next call
            // decodes again.
            FileExporter.saveBitmap(bitmap, contentFileName).also { filePath ->
                attachment.filePath = filePath
            }
        } finally {
            // Recycles even when the save throws, since the bitmap is not used afterwards.
            if (!bitmap.isRecycled) bitmap.recycle()
        }
    }

    /** Returns the attachment's URI if it has one, otherwise the URI for the resolved file path. */
    suspend fun resolveWithCache(attachment: Attachment, fileName: String): Uri? {
        // An existing URI wins over exporting the attachment.
        if (attachment is FileAttachment && attachment.uri != null) {
            return attachment.uri
        }

        return FileExporter.getFileUriFromPath(resolveAndCache(attachment, fileName))
    }
}
