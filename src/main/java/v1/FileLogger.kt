/*
 * Appends timestamped, tagged lines to one log file per day under the app storage's logs
 * directory, with a device summary header at the start of a new file. logMessage runs each entry
 * on a background coroutine that holds a mutex while it creates the directory, appends through
 * appendEntry and prunes old files. currentFile and writer are shared state that appendEntry swaps
 * when the day changes.
 */
package v1

import app.callback.DebugHelper.AndroidVersion
import app.callback.SdkCore
import app.device.DeviceResourceInfo
import app.device.LocaleUtils
import app.device.NetworkUtils
import app.net.helpers.StringUtils
import helpers.getStorageDir
import deviceid.DeviceIdManager
import deviceid.DeviceInfo
import evlenex.FileStoreFactory
import java.io.File
import java.text.SimpleDateFormat
import java.util.Arrays
import kotlin.coroutines.resume
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import msdk.LogMessage
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers

class FileLogger {

    companion object;

    private val fileNameFormat =
        SimpleDateFormat("yyyy-MM-dd", LocaleUtils.getCurrentLocale())

    private val timestampFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", LocaleUtils.getCurrentLocale())

    private val mutex = Mutex()

    /**
     * Initialised in declaration order during construction, so the storage directory is resolved
     * through SdkCore as soon as a FileLogger exists.
     */
    private var currentFile: File = createLogFile()
    private var writer = FileStoreFactory.create(currentFile, true)

    private fun buildLogDirectoryPath(): String {
        val app = SdkCore.getApplication()
        return getStorageDir(app).absolutePath + "/logs"
    }

    private fun createLogFile(): File {
        return File(buildLogDirectoryPath(), fileNameFormat.format(System.currentTimeMillis()) + ".log")
    }

    private suspend fun appendEntry(text: String) {
        val file = createLogFile()

        // A different name means the day changed since the last write, so both the file and its
        // writer are replaced before appending.
        if (currentFile.name != file.name) {
            currentFile = file
            writer = FileStoreFactory.create(currentFile, true)
        }

        val strBuild = StringBuilder()
        // Header lines are added only when the writer is not open and the file is not yet on disk,
        // as with a freshly started day.
        if (!writer.isOpen() && !currentFile.exists()) {
            for ((key, value) in collectDeviceInfo()) {
                strBuild.append("$key: $value\n")
            }
        }

        strBuild.append("$text\n")

        writer.write(strBuild.toString(), false)
    }

    private suspend fun deleteExcessFiles(file: File) {
        if (!file.exists()) return
        suspendCancellableCoroutine<Unit> { continuation ->
            val files = file.listFiles()
            // Keep only the 168 most recently modified log files
            if (files != null && files.size > 168) {
                // Sorted ascending by modification time, so with 170 files the loop deletes
                // indices 0 and 1, the two oldest.
                Arrays.sort(files) { first, second -> first.lastModified().compareTo(second.lastModified()) }
                try {
                    for (i in 0 until files.size - 168) {
                        if (files[i].exists()) {
                            files[i].delete()
                        }
                    }
                } catch (e: Exception) {
                }
            }
            // Deletion runs synchronously inside the block, so resume happens at once; the guards
            // skip resuming a continuation that is cancelled or already resumed.
            if (continuation.isActive) {
                try {
                    continuation.resume(Unit)
                } catch (e: IllegalStateException) {
                }
            }
        }
    }

    fun collectDeviceInfo(): Map<String, String> {
        val locale = LocaleUtils.getCurrentLocale()
        return mapOf(
            "MSDK version" to SdkCore.getVersionName(),
            "Environment" to StringUtils.capitalize(SdkCore.getConfigs().getEnvironment().name),
            "OS" to "Android ${AndroidVersion.getReleaseVersion()} (API ${AndroidVersion.getSdkInt()})",
            "Legacy Device Id" to DeviceIdManager.getDeviceId().toString(),
            "Device" to DeviceInfo.getModelSafe(),
            "Brand" to DeviceInfo.getManufacturerSafe(),
            "Lang" to locale.displayLanguage,
            "Locale" to LocaleUtils.toStringCompat(LocaleUtils.getCurrentLocale()),
            "Country" to locale.displayCountry,
            "Network" to NetworkUtils.getConnectionTypeName(),
            "Free Memory" to DeviceResourceInfo.memorySummary(),
            "Free Disk Space" to DeviceResourceInfo.storageSummary()
        )
    }

    fun logMessage(tag: String, log: LogMessage) {
        GlobalScope.launch(IoDispatchers.IO) {
            // Locking before try and unlocking in finally stops entries from interleaving, and it
            // guards the formatters, which are not thread-safe, and the file swap.
            mutex.lock()
            try {
                val directory = File(buildLogDirectoryPath())
                if (!directory.exists()) {
                    directory.mkdirs()
                }
                val text = timestampFormat.format(System.currentTimeMillis()) +
                        " $tag ${log.severity} ${log.redactedMessage}"
                appendEntry(text)
                // Pruning runs after every append and covers the whole logs directory.
                deleteExcessFiles(directory)
            } finally {
                mutex.unlock()
            }
        }
    }
}
