/*
 * Shared base for the Instagram share handlers. At construction each handler registers a
 * StartActivityForResult launcher with the given caller and acts as that launcher's own callback.
 * Subclasses build an intent, add the source application to it and launch it. When the started
 * activity returns, its result passes through onActivityResult into handleResult.
 */
package share.instagram

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import app.callback.Result2
import app.device.BuildInfo
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as FileChooserContract
import handler.BaseShareHandler

/**
 * Base class for Instagram share handlers.
 *
 * Uses ActivityResultCaller to handle results through FileChooserContract.
 */
sealed class ActivityShareHandler(
    protected val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : BaseShareHandler(activity), ActivityResultCallback<ActivityResult> {

    /**
     * The launcher is registered while the object is being built, so a handler must be created
     * before its caller reaches STARTED, as the AndroidX result API requires.
     */
    protected val launcher: ActivityResultLauncher<Intent> =
        activityResultCaller.registerForActivityResult(FileChooserContract(), this)

    override fun onActivityResult(result: ActivityResult) = handleResult(result)

    open fun handleResult(result: ActivityResult) {
        // Reports success for every returned result, whatever its result code; if onResult is
        // null, nothing is reported.
        onResult?.onResult(Result2.success())
    }

    /**
     * Add source_application extra to the intent.
     */
    protected fun Intent.addSourceApplication() {
        putExtra("source_application", BuildInfo.sourceApplication())
    }
}
