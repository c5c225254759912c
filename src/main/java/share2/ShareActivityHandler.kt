/*
 * Base for share handlers that start another activity: the launcher it registers sends each result
 * back to this object, which converts it and passes it to the callback.
 */
package share2

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import app.callback.Result2
import app.net.helpers.toResult
import handler.BaseShareHandler
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as FileChooserContract

abstract class ShareActivityHandler(
    protected val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : BaseShareHandler(activity), ActivityResultCallback<ActivityResult> {

    /**
     * This is registered during construction, so a handler must be built before its caller reaches
     * the started state.
     */
    protected val launcher = activityResultCaller.registerForActivityResult(FileChooserContract(), this)

    override fun onActivityResult(result: ActivityResult) {
        handleResult(result)
    }

    open fun handleResult(result: ActivityResult) {
        // Subclasses can override this to change how a result is converted.
        callback?.onResult(result.toResult(Result2.success.successData, null))
    }
}
