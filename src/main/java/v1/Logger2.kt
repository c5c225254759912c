package v1

import android.util.Log

/**
 * The SDK's log calls, written to logcat. The report flag is taken but nothing is reported.
 */
object Logger2 {
    private const val TAG = "MSDK"

    @JvmStatic
    fun log(message: String, report: Boolean = true) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun logError(e: Throwable, report: Boolean = true) {
        Log.e(TAG, e.message, e)
    }

    @JvmStatic
    fun logException(e: Throwable, report: Boolean = true) {
        Log.w(TAG, e.message, e)
    }
}
