/*
 * Implements TextFile on a plain, unencrypted file by passing reads and writes to FileUtils.
 */
package com.ixtefen.sdk.android.security

import com.ixtefen.sdk.android.utils.FileUtils
import java.io.File

class NormalTextFile(private val file: File) : TextFile {

    override fun exists(): Boolean = file.exists()

    override fun delete(): Boolean = file.delete()

    @Throws(OutOfMemoryError::class)
    override suspend fun readTextAsync(): String {
        return FileUtils.loadTextFromFileAsync(file)
    }

    /**
     * The file's parent directory and name are passed separately, and a file with no parent is
     * given "" as its directory.
     */
    override suspend fun writeTextAsync(text: String, overwrite: Boolean) {
        FileUtils.saveTextToFileAsync(
            text,
            dirPath = file.parent ?: "",
            fileName = file.name,
            overwrite
        )
    }

}
