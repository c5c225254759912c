package v1

import android.util.Log
import app.callback.SdkCore
import com.ixtefen.sdk.android.log.Logger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's log calls in this version's names, over com.ixtefen.sdk.android.log.Logger (logcat and
 * the daily log file while debug logging is on). A reported message also goes to the sinks added
 * with addLogger (the remote log upload), as Logger's report handler; info messages are never
 * reported.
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

    init {
        Logger.setReportHandler(object : Logger.ReportHandler {
            override fun e(message: String) = sinks.forEach { it.error(message) }
            override fun w(message: String) = sinks.forEach { it.warn(message) }
            override fun i(message: String) = Unit
            override fun d(message: String) = sinks.forEach { it.debug(message) }
        })
    }

    @JvmStatic
    fun addLogger(sink: Sink) {
        sinks += sink
    }

    /** The debug log setting (SdkUnity.enableNativeDebugLog). */
    @JvmStatic
    fun isEnabled(): Boolean = SdkCore.configs.isEnabled

    @JvmStatic
    fun isDebugEnabled(): Boolean = isEnabled()

    @JvmStatic
    @JvmOverloads
    fun log(message: String, report: Boolean = true) = Logger.d(message, report)

    @JvmStatic
    fun d(message: String) = log(message)

    @JvmStatic
    fun debug(message: String) = log(message)

    @JvmStatic
    fun verbose(message: String) = log(message)

    @JvmStatic
    fun l(message: String) = log(message)

    @JvmStatic
    fun info(message: String) = Logger.i(message)

    @JvmStatic
    fun warn(message: String) = Logger.w(message)

    @JvmStatic
    @JvmOverloads
    fun w(message: String, report: Boolean = true) = Logger.w(message, report)

    @JvmStatic
    fun e(message: String) = Logger.e(message)

    @JvmStatic
    fun error(message: String?) = e(message.orEmpty())

    @JvmStatic
    fun error(e: Throwable) = logError(e)

    @JvmStatic
    @JvmOverloads
    fun logError(e: Throwable, report: Boolean = true) {
        if (report) Logger.e(e) else Log.e(TAG, e.message, e)
    }

    @JvmStatic
    @JvmOverloads
    fun logException(e: Throwable, report: Boolean = true) = Logger.w(e, report)
}
