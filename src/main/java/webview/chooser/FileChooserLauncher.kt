/*
 * Runs one file chooser activity for a result and turns its reply into the URI array passed to
 * resultHandler. The launcher is registered with the activity's result registry when the object is
 * built. launch starts the intent, and the registration is dropped as soon as a result arrives. A
 * successful result yields the ClipData URIs if there are any, otherwise the single data URI,
 * otherwise an array holding Uri.EMPTY. Any other result code yields null.
 */
package webview.chooser

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import app.result.ActivityResultRegistrar
import com.ixtefen.sdk.android.webview.ui.WebViewActivity
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as FileChooserContract

internal class FileChooserLauncher(
    activity: WebViewActivity,
    private val intent: Intent,
    private val resultHandler: (Array<Uri>?) -> Unit,
) : ActivityResultCallback<ActivityResult> {

    /**
     * Registration happens at construction with this object as the callback, so an instance must
     * exist before launch is called.
     */
    private val launcher: ActivityResultLauncher<Intent> =
        ActivityResultRegistrar(activity)
            .registerForActivityResult(FileChooserContract(), activity.activityResultRegistry, this)

    override fun onActivityResult(result: ActivityResult) {
        handleResult(result)
    }

    /**
     * A one-element array holding Uri.EMPTY marks a success with no usable URI, unlike null, which
     * marks cancellation.
     */
    private fun emptyUris() = arrayOf<Uri>(Uri.EMPTY)

    fun launch() {
        launcher.launch(intent)
    }

    fun handleResult(result: ActivityResult) {
        // Unregistering first ties each instance to a single result.
        launcher.unregister()
        if (result.resultCode == Activity.RESULT_OK) {
            val resultIntent = result.data
            if (resultIntent == null) {
                resultHandler(emptyUris())
                return
            }
            val clipData = resultIntent.clipData
            // Multi-select pickers return ClipData, which takes priority over the single data URI
            // checked below.
            val results = clipData?.let { getUris(it) }

            if (results != null) {
                resultHandler(results.toTypedArray())
                return
            }
            val dataUri = resultIntent.data
            if (dataUri != null) {
                resultHandler(arrayOf(dataUri))
                return
            }
            resultHandler(emptyUris())
        } else {
            // Chooser closed without a selection, return null
            resultHandler(null)
        }
    }
}
