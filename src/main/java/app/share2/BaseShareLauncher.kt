package app.share2

import app.base.BaseShareHandler
import core.Platform
import app.callback.Result2
import app.callback.SdkCore
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.share.listener.ShareSheetUserSelectionReceiver
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as FileChooserContract
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import msdk.PendingIntentFlag
import app.net.helpers.flagsCompat

/**
 * Base class that manages activity result registration and share sheet creation.
 * 
 * Handles all the common boilerplate that every share type needs:
 * - Activity result launcher setup
 * - Share sheet chooser creation
 * - Result delivery to callbacks
 * 
 * Subclasses just implement the specific logic for their share type.
 */
abstract class BaseShareLauncher(
    activity: Activity,
    activityResultCaller: androidx.activity.result.ActivityResultCaller
) : BaseShareHandler(activity) {

    /**
     * Registration happens in the property initializer, so this launcher must be built before the
     * caller reaches STARTED, as AndroidX requires.
     */
    protected val launcher = activityResultCaller.registerForActivityResult(FileChooserContract()) { result ->
        deliverResult(result)
    }

    private fun deliverResult(result: ActivityResult) {
        // The ActivityResult is not read, so every return from the chooser, a back-out included,
        // is reported as success.
        callback?.onResult(Result2.success)
    }

    /**
     * Creates the broadcast that tells us which app the user picked.
     */
    private fun createSelectionSender(): IntentSender {
        val sdkCoreint = SdkCore
        val selectionIntent = Intent(sdkCoreint.application, ShareSheetUserSelectionReceiver::class.java)

        // Request code 0 and an identical intent give the same PendingIntent each time;
        // UPDATE_CURRENT refreshes it rather than adding another.
        val pendingIntent =
            PendingIntent.getBroadcast(
                sdkCoreint.application,
                0,
                selectionIntent,
                PendingIntentFlag.UPDATE_CURRENT.flagsCompat
            )
        return pendingIntent.intentSender
    }

    protected fun createChooserIntent(intent: Intent): Intent {
        val title = SdkCore.application.getString(R.string.share_sheet_title)
        // Older platforms get a chooser without the IntentSender, so
        // ShareSheetUserSelectionReceiver is never told which app was picked.
        return if (Platform.AndroidVersion.isAboveLollipop()) {
            Intent.createChooser(intent, title, createSelectionSender())
        } else {
            Intent.createChooser(intent, title)
        }
    }
}
