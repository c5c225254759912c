/*
 * Central SDK logging facade that prefixes a message with the calling frame and thread, masks
 * credential-like values in production, and sends it to logcat, the daily file logger and an
 * optional report handler. Logcat and file output happen only when debug logging is enabled in
 * MSDK.configs, while the report handler is called regardless of that flag. The file logger is
 * created lazily on the first enabled log, so no log folder work happens while debug stays off.
 */
package com.ixtefen.sdk.android.log

import android.util.Log
import app.callback.SdkCore
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.model.LogMessage
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.jvm.JvmStatic

object Logger {
    private const val FLAG = "com.ixtefen.msdk[5.9.1]"

    val isDebugLogEnabled: Boolean
        get() {
            return MSDK.configs.enableDebug
        }

    interface ReportHandler {
        fun e(message: String)
        fun w(message: String)
        fun i(message: String)
        fun d(message: String)
    }

    /**
     * Called by e, w and d even when debug logging is off; i never reports.
     */
    private var reportHandler: ReportHandler? = null

    private val fileLogger: FileLogger by lazy {
        FileLogger()
    }

    fun setReportHandler(handler: ReportHandler) {
        reportHandler = handler
    }

    private fun logToFile(log: LogMessage) {
        fileLogger.logToFile(FLAG, log)
    }

    private fun getThreadInfo(): String {
        val thread = Thread.currentThread()
        return "[thread_id:${thread.id} name=${thread.name}] "
    }

    private fun buildFormattedMessage(message: String): String {
        var formattedMessage = ""
        // An empty message stays empty, with no line or thread prefix.
        if (message.isNotEmpty()) {
            val lineInfo = generateLineInfo()
            val threadInfo = getThreadInfo()
            // If masking throws, the unmasked text is used so the message is still logged.
            formattedMessage = try {
                lineInfo + threadInfo + message.stripTokens()
            } catch (e: Exception) {
                lineInfo + threadInfo + message
            }
        }
        return formattedMessage
    }

    private fun generateLineInfo(): String {
        val stackTrace = Thread.currentThread().stackTrace
        // The frame right after the last Logger frame is taken as the caller, which skips Logger's
        // own helpers and overloads.
        val callerStack = stackTrace.getOrNull(stackTrace.indexOfLast {
            // Empty when no frame follows Logger's own frames on the current stack.
            it.className == Logger.javaClass.name
        } + 1) ?: return ""

        return "${callerStack.methodName}(${callerStack.className.substringAfterLast(".")}.java:${callerStack.lineNumber}): "
    }

    private fun log(log: LogMessage) {
        // The severity chooses the matching logcat level; the same LogMessage then goes to the
        // file logger with the fixed tag.
        if (isDebugLogEnabled) {
            when (log.severity) {
                LogMessage.Severity.ERROR -> Log.e(FLAG, log.message)
                LogMessage.Severity.INFO -> Log.i(FLAG, log.message)
                LogMessage.Severity.DEBUG -> Log.d(FLAG, log.message)
                LogMessage.Severity.WARNING -> Log.w(FLAG, log.message)
            }
            logToFile(log)
        }
    }

    @JvmStatic
    fun e(log: String) {
        val message = buildFormattedMessage(log)
        log(LogMessage(message, LogMessage.Severity.ERROR))
        reportHandler?.e(message)
    }

    @JvmStatic
    fun e(e: Throwable) {
        // If any frame of the throwable is a method named e, only that one location is logged;
        // otherwise the full printed stack trace is.
        val stackTrace = e.stackTrace.firstOrNull { it.methodName == "e" }
        val log = if (stackTrace != null) {
            val lineInfo = stackTrace.className.substringAfterLast(".")
            "at ${stackTrace.className}.${stackTrace.methodName}(${lineInfo}.java:${stackTrace.lineNumber})"
        } else {
            val stringWriter = StringWriter()
            PrintWriter(stringWriter).use { printWriter ->
                e.printStackTrace(printWriter)
                stringWriter.toString()
            }
        }
        // The Throwable path skips buildFormattedMessage, so no caller prefix or masking is
        // applied.
        log(LogMessage(log, LogMessage.Severity.ERROR))
        reportHandler?.e(log)
    }

    @JvmStatic
    fun w(log: String, report: Boolean = true) {
        val message = buildFormattedMessage(log)
        log(LogMessage(message, LogMessage.Severity.WARNING))
        if (report) {
            reportHandler?.w(message)
        }
    }

    @JvmStatic
    fun w(e: Throwable, report: Boolean = true) {
        // A null message becomes an empty string, which formats to an empty log line.
        w(e.message ?: "", report)
    }

    @JvmOverloads
    @JvmStatic
    fun d(log: String, report: Boolean = true) {
        val message = buildFormattedMessage(log)
        log(LogMessage(message, LogMessage.Severity.DEBUG))
        if (report) {
            reportHandler?.d(message)
        }
    }

    @JvmStatic
    fun i(log: String) {
        val message = buildFormattedMessage(log)
        log(LogMessage(message, LogMessage.Severity.INFO))
    }

    private fun String.stripTokens(): String {
        // Outside production the text is returned unchanged.
        if (!SdkCore.configs.isProduction) {
            // Masks only with SdkUnity.setHideSensitiveLog on (it follows the production
            // environment unless set)
            return this
        }
        // Each value runs to the next whitespace, so "token=abc&x=1 done" becomes "token=****** "
        // followed by " done"; app_key is also renamed to appKey in the output.
        return replace(Regex("token=\\S*"), "token=****** ")
                .replace(Regex("client_secret=\\S*"), "client_secret=****** ")
                .replace(Regex("app_key=\\S*"), "appKey=****** ")
                .replace(Regex("access_token=\\S*"), "access_token=****** ")
                .replace(Regex("code=\\S*"), "code=****** ")
    }
}
