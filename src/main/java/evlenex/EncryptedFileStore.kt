/*
 * Stores text in a file encrypted with AES256-GCM through Jetpack Security's EncryptedFile, using
 * a master key alias created on first use. readText and writeText run on an IO dispatcher under
 * one mutex, so only one of them works on the files at a time. Before reading or appending, a
 * leftover plain-text source file is copied into the encrypted file and then deleted. Appending
 * re-encrypts the data: the existing ciphertext is moved to a temporary encrypted copy and
 * streamed line by line into a fresh writer, which the caller then keeps writing to.
 */
package evlenex

import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKeys
import app.callback.SdkCore
import dispatchers.IoDispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File

class EncryptedFileStore(sourceFile: File) : LogWriter {

    private val file: File = sourceFile
    /**
     * If isEncryptedFile() is true for the source file, that file is used as is; otherwise a
     * sibling is used, so "log.txt" maps to "log_crypto.txt".
     */
    private val encryptedFile: File = sourceFile.takeIf { it.isEncryptedFile() } ?: File(
        sourceFile.parent,
        "${sourceFile.nameWithoutExtension}_crypto.${sourceFile.extension}",
    )

    /**
     * Lazy, so the master key is created only when a file is first opened, not when the object is
     * built.
     */
    private val keyAliasLazy = lazy { createKeyAlias() }
    private val keyAlias get() = keyAliasLazy.value

    private val mutex = Mutex()

    private fun createKeyAlias(): String = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

    private fun BufferedWriter.writeLine(line: String) {
        write(line)
        newLine()
    }

    /**
     * Each call builds a new EncryptedFile handle from the SdkCore application, the shared key
     * alias and a streaming scheme with 4 KB segments.
     */
    private fun openEncryptedFile(file: File): EncryptedFile {
        return SdkCore.instance.getApplication()
            .let {
                EncryptedFile.Builder(
                    file,
                    it,
                    keyAlias,
                    EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB,
                )
            }
            .build()
    }

    /**
     * Absence and failure look the same to callers: both give null, whether neither file exists or
     * any step throws.
     */
    suspend fun openReader(): BufferedReader? = try {
        if (!exists() && !file.exists()) return null
        val encryptedFile = openEncryptedFile(this.encryptedFile)
        // Runs before the input is opened, so plain source content is migrated first.
        encryptPlainFile(encryptedFile)
        try {
            BufferedReader(
                encryptedFile.openFileInput().reader(),
                DEFAULT_BUFFER_SIZE,
            )
        } catch (e: Exception) {
            null
        }
    } catch (e: Exception) {
        null
    }

    private suspend fun openWriter(append: Boolean): BufferedWriter? {
        val currentFile = encryptedFile
        val parent = currentFile.parentFile
        // Creates only one directory level, because it calls mkdir and not mkdirs.
        if (parent?.exists() == false && !parent.mkdir()) return null

        return try {
            // Overwrite path: both files are deleted first because EncryptedFile's openFileOutput
            // refuses to write over an existing file.
            if (!append) {
                file.delete()
                delete()
                return BufferedWriter(
                    openEncryptedFile(currentFile).openFileOutput().writer(),
                    DEFAULT_BUFFER_SIZE,
                )
            }

            val encryptedFile = openEncryptedFile(currentFile)
            encryptPlainFile(encryptedFile)
            if (!currentFile.exists()) {
                return BufferedWriter(
                    encryptedFile.openFileOutput().writer(),
                    DEFAULT_BUFFER_SIZE,
                )
            }

            // Existing content is moved to a temporary file and copied back into the new writer
            val tempFile = File(currentFile.parent, "${currentFile.nameWithoutExtension}_copy")
            // On success the old ciphertext is re-encrypted into tempFile and currentFile is
            // deleted, which frees that path for openFileOutput below.
            val isMovedSuccess = moveFile(currentFile, tempFile)
            if (isMovedSuccess) {
                val writer = BufferedWriter(
                    encryptedFile.openFileOutput().writer(),
                    DEFAULT_BUFFER_SIZE,
                )

                val encryptedTempFile = openEncryptedFile(tempFile)
                val reader = BufferedReader(
                    encryptedTempFile.openFileInput().reader(),
                    DEFAULT_BUFFER_SIZE,
                )

                // The old lines are copied first, so the returned writer continues after them,
                // with a newline after each line.
                reader.forEachLine { writer.writeLine(it) }

                tempFile.delete()
                writer
            } else {
                tempFile.delete()
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Opens both streams and hands off to copyLines, which closes the writer.
     */
    private suspend fun copyEncryptedFile(oldFile: EncryptedFile, newFile: EncryptedFile): Boolean = try {
        val oldReader = BufferedReader(
            oldFile.openFileInput().reader(),
            DEFAULT_BUFFER_SIZE,
        )
        val newWriter = BufferedWriter(
            newFile.openFileOutput().writer(),
            DEFAULT_BUFFER_SIZE,
        )
        copyLines(oldReader, newWriter)
    } catch (e: Exception) {
        false
    }

    /**
     * Returns true only when every line was written and the writer closed without error.
     */
    private suspend fun copyLines(
        reader: BufferedReader,
        writer: BufferedWriter,
    ) = withContext(IoDispatchers.instance.io()) {
        try {
            writer.use { _ -> reader.forEachLine { writer.writeLine(it) } }
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Deletes newFile first because the encrypted output cannot overwrite an existing file;
     * returns false when the source is missing.
     */
    private suspend fun migrateFile(file: File, newFile: File): Boolean = try {
        if (!file.exists()) return false

        newFile.delete()

        val oldEncryptedFile = openEncryptedFile(file)
        val newEncryptedFile = openEncryptedFile(newFile)

        copyEncryptedFile(oldEncryptedFile, newEncryptedFile)
    } catch (e: Exception) {
        false
    }

    private suspend fun moveFile(file: File, newFile: File): Boolean {
        val isMoveSuccess = migrateFile(file, newFile)
        try {
            if (isMoveSuccess) file.delete()
        } catch (e: Exception) {
        }
        return isMoveSuccess
    }

    // Copies a plain-text source file into the encrypted file and removes it once copied
    private suspend fun encryptPlainFile(encryptedFile: EncryptedFile) {
        val addPlainFile = try {
            // Does nothing if the source is itself the encrypted file, is missing, or if the
            // encrypted target already exists, so existing ciphertext is never overwritten.
            if (file.isEncryptedFile() || !file.exists() || exists()) return
            val plainTextReader = BufferedReader(
                file.inputStream().reader(),
                DEFAULT_BUFFER_SIZE,
            )
            val encryptedTextWriter = BufferedWriter(
                encryptedFile.openFileOutput().writer(),
                DEFAULT_BUFFER_SIZE,
            )

            copyLines(plainTextReader, encryptedTextWriter)
        } catch (e: Exception) {
            return
        }

        try {
            // Deletes the source only after a successful copy, so a failed copy leaves the plain
            // text in place for a later attempt.
            if (addPlainFile) file.delete()
        } catch (e: Exception) {
        }
    }

    override suspend fun readText(): String {
        return withContext(IoDispatchers.instance.io()) {
            // Holding the mutex keeps a read from seeing a file halfway through an append rewrite.
            // A null reader or a failed read both end up as "".
            mutex.withLock {
                openReader()?.use {
                    try {
                        it.readText()
                    } catch (e: Exception) {
                        null
                    }
                }
            }
        }.orEmpty()
    }

    override fun exists(): Boolean = encryptedFile.exists()

    override suspend fun writeText(text: String, append: Boolean): Boolean {
        return withContext(IoDispatchers.instance.io()) {
            mutex.withLock {
                // runCatching and the elvis turn a null writer or any exception into false; use
                // closes the writer, which flushes the text.
                runCatching {
                    openWriter(append)?.use { writer ->
                        writer.write(text)
                        true
                    }
                }.getOrNull() ?: false
            }
        }
    }

    /**
     * Removes only the encrypted file and leaves the plain source alone.
     */
    override fun delete(): Boolean = encryptedFile.delete()
}
