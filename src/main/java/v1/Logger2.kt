package v1

import android.util.Log
import app.callback.SdkCore
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's log calls, written to logcat. A reported message also goes to the sinks added with
 * addLogger (the remote log upload); info messages are never reported.
 * (com.ixtefen.sdk.android.log.Logger, the fuller twin with its daily log file, stays out of the
 * build with its FileLogger.)
 */
object Logger2 {
    private const val TAG = "MSDK"

    /** Receives the reported messages. */
    interface Sink {
        fun error(message: String)
        fun debug(message: String)
        fun warn(message: String)
    }

    private val sinks = CopyOnWriteArrayList<Sink>()

    @JvmStatic
    fun addLogger(sink: Sink) {
        sinks += sink
    }

    /** The debug log setting (SdkUnity.enableNativeDebugLog). */
    @JvmStatic
    fun isEnabled(): Boolean = SdkCore.configs.isEnabled

    @JvmStatic
    @JvmOverloads
    fun log(message: String, report: Boolean = true) {
        Log.d(TAG, message)
        if (report) sinks.forEach { it.debug(message) }
    }

    @JvmStatic
    fun d(message: String) = log(message)

    @JvmStatic
    fun debug(message: String) = log(message)

    @JvmStatic
    fun l(message: String) = log(message)

    @JvmStatic
    fun info(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun warn(message: String) {
        Log.w(TAG, message)
        sinks.forEach { it.warn(message) }
    }

    @JvmStatic
    fun e(message: String) {
        Log.e(TAG, message)
        sinks.forEach { it.error(message) }
    }

    @JvmStatic
    fun error(message: String?) = e(message.orEmpty())

    @JvmStatic
    fun error(e: Throwable) = logError(e)

    @JvmStatic
    @JvmOverloads
    fun logError(e: Throwable, report: Boolean = true) {
        Log.e(TAG, e.message, e)
        if (report) sinks.forEach { it.error(Log.getStackTraceString(e)) }
    }

    @JvmStatic
    @JvmOverloads
    fun logException(e: Throwable, report: Boolean = true) {
        Log.w(TAG, e.message, e)
        if (report) sinks.forEach { it.warn(e.message.orEmpty()) }
    }
}
