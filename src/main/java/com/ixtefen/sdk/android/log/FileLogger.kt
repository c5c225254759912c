/*
 * Appends formatted log lines to one file per local day under the SDK cache directory's logs
 * folder, and prunes that folder to a fixed count. Each logToFile call launches a background
 * coroutine that, under a single Mutex, creates the folder if needed, writes the line through a
 * TextFile wrapper and then deletes the oldest files beyond the cap. The current file and its
 * TextFile are cached in mutable fields and replaced when the date-based name changes, so day
 * rotation and the one-time system-info header rely on writes being serialized by that lock.
 */
package com.ixtefen.sdk.android.log

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.getMSDKCacheDir
import com.ixtefen.sdk.android.model.LogMessage
import com.ixtefen.sdk.android.model.SystemInfo
import com.ixtefen.sdk.android.security.TextFile
import com.ixtefen.sdk.android.security.TextFileFactory
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class FileLogger {
    companion object {
        /**
         * Cap on the number of entries in the log folder, 168, counted over every entry listed
         * there and not only .log files.
         */
        private const val MAX_LOGS_COUNT = 12 * 14
        private const val LOG_FILE_EXTENSION = ".log"
    }

    /**
     * After construction these SimpleDateFormat instances are used only inside locker, which
     * matters because the class keeps mutable parsing state between calls.
     */
    private val fileNameFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val tagTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
    private val locker = Mutex()

    private val logDir: String
        get() {
            // Recomputed on every access from the application's SDK cache directory.
            return "${MSDK.application.getMSDKCacheDir().absolutePath}/logs"
        }

    private fun getLogFile(): File {
        // Yields one file per local calendar day, named in yyyy-MM-dd form plus the .log
        // extension.
        return File(logDir, "${fileNameFormat.format(System.currentTimeMillis())}${LOG_FILE_EXTENSION}")
    }

    fun getLogFiles(): List<File> {
        // walk() recurses into subfolders and also yields the folder itself, which has no
        // extension and is filtered out.
        return walkLogFiles(logDir).filter {
            // Accepts any non-empty extension that occurs inside the string ".log", so "log"
            // passes.
            it.extension.isNotEmpty() && LOG_FILE_EXTENSION.contains(it.extension)
        }.toList()
    }

    private fun walkLogFiles(dir: String): Sequence<File> {
        return File(dir).walk()
    }

    fun logToFile(tag: String, log: LogMessage) {
        // Returns at once; ordering between calls comes only from the mutex below.
        GlobalScope.launch(MSDKDispatchers.IO) {
            locker.withLock {
                val logDir = File(logDir)
                if (!logDir.exists()) {
                    logDir.mkdirs()
                }
                val time = tagTimeFormat.format(System.currentTimeMillis())
                val formattedLog = "${time} ${tag} ${log.severity} ${log.message}"
                writeLogToFile(formattedLog)
                clearExpiredLogFile(logDir)
            }
        }
    }

    /**
     * Initialized at construction after fileNameFormat, which getLogFile needs, so these two
     * fields must stay below that declaration.
     */
    private var logFile: File = getLogFile()
    private var cryptoTextFile: TextFile = TextFileFactory.createTextFile(logFile, true)

    private suspend fun writeLogToFile(log: String) {
        val newLogFile = getLogFile()
        if (logFile.name != newLogFile.name) {
            //Log file will be created at midnight when new day starts.
            logFile = newLogFile
            cryptoTextFile = TextFileFactory.createTextFile(logFile, true)
        }
        val content = buildString {
            // Both checks are false only before the first write to a new day's file, so the
            // system-info header appears once at its top.
            if (!cryptoTextFile.exists() && !logFile.exists()) {
                SystemInfo().build().forEach {
                    append("${it.key}: ${it.value}\n")
                }
            }
            append("${log}\n")
        }
        cryptoTextFile.writeTextAsync(content, false)
    }

    @Throws(IOException::class)
    private suspend fun clearExpiredLogFile(logDir: File) {
        if (!logDir.exists()) {
            return
        }
        suspendCancellableCoroutine<Unit> { continuation ->
            val logs = logDir.listFiles()
            // Example: with 170 entries the excess is 2, so after sorting the two least recently
            // modified are deleted; at 168 or fewer nothing is removed.
            if (logs != null && logs.size > MAX_LOGS_COUNT) {
                // Oldest files first, so the excess ones are deleted
                logs.sortWith { o1, o2 -> o1.lastModified().compareTo(o2.lastModified()) }
                // Deletion failures are swallowed so pruning never breaks logging, and the
                // continuation is still resumed.
                try {
                    val removedCount = logs.size - MAX_LOGS_COUNT
                    for (index in 0 until removedCount) {
                        if (logs[index].exists()) {
                            logs[index].delete()
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
            continuation.resume(Unit)
        }
    }
}
