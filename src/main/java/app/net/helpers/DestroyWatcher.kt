package app.net.helpers

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import app.callback.Result2
import msdk.ErrorCodes

/**
 * Runs a block when one activity is destroyed; launches result intents without throwing.
 */
object DestroyWatcher {
    fun watch(activity: Activity, block: () -> Unit) {
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(destroyed: Activity) {
                if (destroyed === activity) {
                    activity.application.unregisterActivityLifecycleCallbacks(this)
                    block()
                }
            }

            override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
        })
    }

    /**
     * Success means the intent was launched; a missing target gives a failure.
     */
    fun launchForResult(launcher: ActivityResultLauncher<Intent>, intent: Intent): Result2<Unit?> {
        return try {
            launcher.launch(intent)
            Result2.Success(null)
        } catch (e: ActivityNotFoundException) {
            Result2.Failure(ErrorCodes.UNKNOWN_ERROR.withCause(e))
        }
    }
}
