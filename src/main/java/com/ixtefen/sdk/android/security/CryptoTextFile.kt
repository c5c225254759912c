/*
 * Implements TextFile on top of an encrypted file kept next to the given source file. A "_crypto"
 * suffix is added to the name unless it is already there. Reads and writes run on the IO
 * dispatcher under one Mutex, so on a given instance only one operation touches the files at a
 * time. Before reading or appending, an existing plain-text source file is copied into the
 * encrypted file and deleted once the copy succeeds. Errors are swallowed: failed reads return an
 * empty string and failed writes leave the file unchanged.
 */
package com.ixtefen.sdk.android.security

import android.os.Build
import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKeys
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.IOException
import java.security.GeneralSecurityException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * A helper function that indicates whether the device
 * could load data from crypto or non-crypto.
 */
private const val FILE_NAME_SUFFIX = "_crypto"
/**
 * Matches the suffix anywhere in the name, so "my_crypto_notes.txt" also counts as encrypted.
 */
internal val File.isCrypto get() = name.contains(FILE_NAME_SUFFIX)
/**
 * Depends only on the SDK level (API 23 or higher), not on the file it is called on.
 */
internal val File.isCryptoAvailable get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

internal class CryptoTextFile(private val sourceFile: File): TextFile {

    /**
     * Example: "dir/data.txt" maps to "dir/data_crypto.txt". "data" has no extension and becomes
     * "data_crypto.", because the dot is always added.
     */
    private val actualFile = if (!sourceFile.isCrypto) File(
        sourceFile.parent,
        sourceFile.nameWithoutExtension + "_crypto" + "." + sourceFile.extension
    ) else sourceFile
    /**
     * Lazy, so the keystore key is fetched or created only when an encrypted file is first built.
     */
    private val masterKeyAlias by lazy { MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC) }
    private val locker = Mutex()

    private suspend fun migrateIfNeeded(targetFile: EncryptedFile) {
        try {
            // Migration runs only for a plain source that exists while no encrypted copy exists
            // yet, so newer encrypted data is never replaced. If the copy fails, the partial
            // encrypted file is removed and the source is kept.
            if (!sourceFile.isCrypto && sourceFile.exists() && !exists()) {
                val reader = sourceFile.inputStream().reader().buffered()
                val writer = targetFile.openFileOutput().writer().buffered()
                if (copyTo(reader, writer)) {
                    sourceFile.delete()
                } else {
                    delete()
                }
            }
        } catch (error: Exception) {
        }
    }

    @Throws(GeneralSecurityException::class, IOException::class)
    private fun buildEncryptedFile(file: File): EncryptedFile {
        return EncryptedFile.Builder(
            file,
            MSDK.application,
            masterKeyAlias,
            EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
        ).build()
    }

    @Throws(SecurityException::class)
    override fun exists(): Boolean {
        return actualFile.exists()
    }

    @Throws(SecurityException::class, IOException::class)
    override fun delete(): Boolean {
        return actualFile.delete()
    }

    suspend fun bufferedReader(): BufferedReader? {
        try {
            // When neither file exists, it returns null before any key or encrypted file is built.
            // Migration runs first, so data held only in the plain source is read back through the
            // encrypted file.
            if (actualFile.exists() || sourceFile.exists()) {
                val file = buildEncryptedFile(actualFile)
                migrateIfNeeded(file)
                return file.openFileInput().reader().buffered()
            }
            return null
        } catch (error: Exception) {
            return null
        }
    }

    @Throws(OutOfMemoryError::class)
    override suspend fun readTextAsync(): String {
        return withContext(MSDKDispatchers.IO) {
            // A failure to open or read yields null, which the elvis below turns into "", so a
            // missing file and an empty file read the same.
            locker.withLock {
                bufferedReader()?.use { reader ->
                    try {
                        reader.readText()
                    } catch (error: Exception) {
                        null
                    }
                }
            }
        } ?: ""
    }

    /**
     * Returns a writer that will add to the existing encrypted content, or null if the directory
     * can't be created or any step throws. mkdir creates only the last directory level.
     */
    private suspend fun bufferedWriter(overwrite: Boolean): BufferedWriter? {
        val file = actualFile
        val directory = file.parentFile
        if (directory != null && !directory.exists() && !directory.mkdir()) {
            return null
        }
        try {
            // Both the plain and the encrypted copies are deleted first, because EncryptedFile
            // refuses to open output over a file that already exists.
            if (overwrite) {
                sourceFile.delete()
                delete()
                return buildEncryptedFile(file).openFileOutput().writer().buffered()
            }
            val encryptedFile = buildEncryptedFile(file)
            migrateIfNeeded(encryptedFile)
            // Migration may have just created the encrypted file, so existence is checked only
            // after it.
            if (!file.exists()) {
                return encryptedFile.openFileOutput().writer().buffered()
            } else {
                // An encrypted file can't be appended to, so the existing content is moved
                // aside and written back before the writer is handed out for appending.
                val anotherFile = File(file.parent, file.nameWithoutExtension + "_copy")
                // Example: with content "a\nb", the data moves into "<name>_copy" and is then
                // rewritten as "a\nb\n" into a new output. That writer is returned still open, so
                // the caller's text follows directly after the last line.
                if (renameTo(file, anotherFile)) {
                    val writer = encryptedFile.openFileOutput().writer().buffered()
                    val reader = buildEncryptedFile(anotherFile).openFileInput().reader().buffered()
                    reader.forEachLine {
                        writer.write(it)
                        writer.newLine()
                    }
                    anotherFile.delete()
                    return writer
                } else {
                    // If the move fails, the leftover copy is removed and null is returned, so
                    // nothing is written.
                    anotherFile.delete()
                    return null
                }
            }
        } catch (error: Exception) {
            return null
        }
    }

    override suspend fun writeTextAsync(text: String, overwrite: Boolean) {
        return withContext(MSDKDispatchers.IO) {
            locker.withLock {
                // use closes the writer, which completes the encrypted output even when the write
                // throws.
                bufferedWriter(overwrite)?.use { writer ->
                    try {
                        writer.write(text)
                    } catch (error: Exception) {
                    }
                }
            }
        }
    }

    private suspend fun renameTo(sourceFile: File, targetFile: File): Boolean {
        // The source is deleted only after a successful copy, and the result reports the copy
        // alone.
        val success = copyTo(sourceFile, targetFile)
        try {
            if (success) sourceFile.delete()
        } catch (error: Exception) {
        }
        return success
    }

    private suspend fun copyTo(sourceFile: File, targetFile: File): Boolean {
        return try {
            if (sourceFile.exists().not()) return false
            // The target is cleared because encrypted output cannot be opened over an existing
            // file.
            targetFile.delete()
            val file = buildEncryptedFile(sourceFile)
            val anotherFile = buildEncryptedFile(targetFile)
            file.copyTo(anotherFile)
        } catch (error: Exception) {
            false
        }
    }

    /**
     * Decrypts from this file and encrypts into the target, with both using the same master key.
     */
    private suspend fun EncryptedFile.copyTo(targetFile: EncryptedFile): Boolean {
        return try {
            val reader = openFileInput().reader().buffered()
            val writer = targetFile.openFileOutput().writer().buffered()
            copyTo(reader, writer)
        } catch (error: Exception) {
            false
        }
    }

    /**
     * The copy runs synchronously on the calling thread inside the block. Lines are split by
     * readLine and each is followed by the platform line separator, so the output always ends with
     * a line break. Returns true on success and false on any exception.
     */
    private suspend fun copyTo(reader: BufferedReader, writer: BufferedWriter): Boolean {
        return suspendCancellableCoroutine { continuation ->
            try {
                writer.use { output ->
                    reader.forEachLine {
                        output.write(it)
                        output.newLine()
                    }
                }
                continuation.resume(true)
            } catch (error: Exception) {
                continuation.resume(false)
            }
        }
    }
}
