/*
 * Base for share handlers that hand content to the Android share sheet and note which target the
 * user picked. A subclass wraps its send intent with createChooser, launches it through an
 * activity-result launcher, and only after a successful launch calls
 * registerUserSelectionReceiver. The chooser's IntentSender broadcasts to
 * ShareSheetUserSelectionReceiver, and a local receiver stores the chosen package and class names.
 * When the sheet returns, onActivityResult reports success and drops the local receiver.
 */
package com.ixtefen.sdk.android.share.system

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.registerLocalBroadcast
import app.net.helpers.flagsCompat
import com.ixtefen.sdk.android.exts.unregisterLocalBroadcast
import msdk.PendingIntentFlag
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.listener.ShareSheetUserSelectionReceiver
import com.ixtefen.sdk.android.share.model.ShareContent

abstract class AbsShareSheetContentHandler<T : ShareContent> :
    ShareContentHandler<T>(),
    ActivityResultCallback<ActivityResult> {
    /**
     * Non-null only while a selection receiver is registered, so it can be unregistered exactly
     * once.
     */
    private var shareSheetSelectionReceiver: BroadcastReceiver? = null
    /**
     * Left as an empty string when the broadcast lacks the extra.
     */
    private var chosenPkgName = ""
    private var chosenPageName = ""

    /**
     * A global local broadcast receiver that receives custom broadcast call by Android share sheet component.
     */
    protected fun registerUserSelectionReceiver() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only the expected action updates the chosen names; any other intent is ignored.
                if (intent.action == ACTION_BROADCAST) {
                    chosenPkgName = intent.getStringExtra(KEY_BROADCAST_EXTRA_PKG_NAME) ?: ""
                    chosenPageName = intent.getStringExtra(KEY_BROADCAST_EXTRA_LANDING_PAGE) ?: ""
                    // Unregisters after the first matching broadcast, so only one selection is
                    // recorded per share.
                    unregisterUserSelectionReceiver()
                }
            }
        }
        val intentFilter = IntentFilter(ACTION_BROADCAST)
        MSDK.application.registerLocalBroadcast(receiver, intentFilter)
        shareSheetSelectionReceiver = receiver
    }

    private fun unregisterUserSelectionReceiver() {
        // Nulling the field makes repeat calls no-ops, since both onReceive and onActivityResult
        // call this.
        shareSheetSelectionReceiver?.also {
            MSDK.application.unregisterLocalBroadcast(it)
            shareSheetSelectionReceiver = null
        }
    }

    /**
     * Wraps the given share intent in a share sheet chooser whose selection is reported
     * to [ShareSheetUserSelectionReceiver].
     */
    protected fun createChooser(intent: Intent): Intent {
        val shareSheetTitle = MSDK.application.getString(R.string.share_sheet_title)
        val intentSender = createIntentSender()
        // The three-argument chooser fires intentSender with the component the user picked.
        return Intent.createChooser(intent, shareSheetTitle, intentSender)
    }

    private fun createIntentSender(): IntentSender {
        val intent = Intent(MSDK.application, ShareSheetUserSelectionReceiver::class.java)
        // The same target component and request code 0 make repeated shares resolve to one
        // PendingIntent, which the update flag refreshes rather than duplicating.
        val pendingIntent = PendingIntent.getBroadcast(
            MSDK.application,
            0,
            intent,
            PendingIntentFlag.UPDATE_CURRENT.flagsCompat
        )
        return pendingIntent.intentSender
    }

    companion object {
        const val ACTION_BROADCAST = "android.intent.extra.CHOSEN_COMPONENT"
        const val KEY_BROADCAST_EXTRA_PKG_NAME = "extra_package_name"
        const val KEY_BROADCAST_EXTRA_LANDING_PAGE = "extra_class_name"
    }

    /**
     * The result code is not inspected, so a cancelled sheet is also reported as success;
     * unregistering here cleans up when no selection broadcast arrived.
     */
    override fun onActivityResult(result: ActivityResult) {
        // always reported as success once the share sheet returns
        callback?.onResult(Result.SUCCESS)
        unregisterUserSelectionReceiver()
    }
}
