/*
 * Passes a started activity's result back through a process-wide map of callbacks instead of
 * startActivityForResult. launch stores the callback under a key made from the target class name
 * and the current nanosecond time, and puts that key in the intent. The started activity's
 * finisher reads the key back and removes the callback as it delivers.
 */
package app.result

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.callback.Result2
import app.net.helpers.withCause
import msdk.ErrorCodes

/**
 * Hands a proxy activity's result to the callback its starter registered, then finishes it.
 * The callback is keyed by an extra in the started intent and delivered at most once.
 */
class ActivityResultFinisher(private val activity: Activity) {
    fun cancel() {
        finishWithResult(ActivityResult(Activity.RESULT_CANCELED, null))
    }

    fun finishWithResult(result: ActivityResult) {
        deliver(result)
        activity.finish()
    }

    fun deliver(result: ActivityResult) {
        // A missing extra or a key already removed finds nothing, so a second deliver does
        // nothing.
        callbacks.remove(activity.intent.getStringExtra(EXTRA_RESULT_KEY))?.onActivityResult(result)
    }

    companion object {
        private const val EXTRA_RESULT_KEY = "EXTRA_RESULT_FINISHER_KEY"
        private val callbacks = mutableMapOf<String, ActivityResultCallback<ActivityResult>>()

        fun launch(activity: Activity, intent: Intent, callback: ActivityResultCallback<ActivityResult>): Result2<Unit?> {
            val key = "${intent.component?.className}:${System.nanoTime()}"
            callbacks[key] = callback
            intent.putExtra(EXTRA_RESULT_KEY, key)
            return try {
                activity.startActivity(intent)
                Result2.Success(null)
            } catch (e: ActivityNotFoundException) {
                // The key is dropped when the start fails, so no callback waits for a result that
                // cannot come.
                callbacks.remove(key)
                Result2.Failure(ErrorCodes.UNKNOWN_ERROR.withCause(e))
            }
        }
    }
}
