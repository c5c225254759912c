package evlenex

import app.device.FileExporter
import java.io.File

/**
 * LogWriter backed by a plain file via FileExporter (unencrypted).
 * Used when encryption is not requested or not available.
 */
internal class PlainFileStore(private val file: File) : LogWriter {
    override suspend fun readContents(): String? {
        // Reads the file as plain text, with no decryption.
        return FileExporter.readText(file)
    }

    override fun exists(): Boolean {
        return file.exists()
    }

    override suspend fun copyTo(content: String, append: Boolean): Boolean {
        return FileExporter.saveText(
            content = content,
            folderPath = file.parent ?: "",
            fileName = file.name,
            append = append
        )
    }

    override fun delete(): Boolean {
        // This returns false when the file is missing or cannot be deleted.
        return file.delete()
    }
}
