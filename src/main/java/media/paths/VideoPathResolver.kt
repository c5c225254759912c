package media.paths

import android.net.Uri
import app.device.FileExporter
import app.net.helpers.appendExtension
import app.share.Media
import app.share.MediaFile
import app.share.MediaResource

/**
 * Resolves and caches local file paths for [Media] payloads.
 *
 * Behavior:
 * - For [MediaFile], returns [MediaFile.filePath].
 * - For [MediaResource], exports raw resource bytes to a file using the caller-provided [fileName]
 *   and applying `mp4` as extension, then caches the result via [MediaResource.setFilePath].
 *
 * Naming contract:
 * - [fileName] is WITHOUT extension. For [MediaResource], `mp4` is appended.
 * - Cache is persisted on the same [MediaResource] instance.
 */
object VideoPathResolver {
    suspend fun resolvePath(media: Media, fileName: String): String? = loadVideoPath(media, fileName)

    private suspend fun loadVideoPath(media: Media, fileName: String): String? {
        if (media.isEmpty() || fileName.isEmpty()) return null

        // Media other than files and raw resources resolves to null.
        return when (media) {
            is MediaFile -> media.filePath
            is MediaResource -> {
                val contentFileName = fileName.appendExtension { "mp4" }
                // A cached path skips export and ignores fileName. A null export result is not
                // cached, so the next call tries again.
                media.filePath ?: FileExporter.saveRawResource(media.resId, contentFileName)?.also { filePath ->
                    media.filePath = filePath
                }
            }
            else -> null
        }
    }

    suspend fun resolveWithCache(media: Media, fileName: String): Uri? {
        // An existing URI wins over resolving a file path.
        if (media is MediaFile && media.uri != null) return media.uri

        return FileExporter.getFileUriFromPath(loadVideoPath(media, fileName))
    }
}
