/*
 * Registers an activity-result launcher using StartActivityForResult, with this handler as its
 * callback. Subclasses start intents through launcher, and every returned result goes to
 * handleResult.
 */
package share

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import app.callback.Result2
import handler.BaseShareHandler
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as FileChooserContract

abstract class ResultLauncherHandler(
    protected val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : BaseShareHandler(activity), ActivityResultCallback<ActivityResult> {

    /**
     * Registration happens during construction. AndroidX requires this before the caller reaches
     * STARTED, so handlers must be created early.
     */
    protected val launcher = activityResultCaller.registerForActivityResult(
        FileChooserContract(),
        this
    )

    override fun onActivityResult(result: ActivityResult) {
        handleResult(result)
    }

    open fun handleResult(result: ActivityResult) {
        // Reports cancelled whatever the result code or data.
        callback?.onResult(Result2.cancelled())
    }
}
