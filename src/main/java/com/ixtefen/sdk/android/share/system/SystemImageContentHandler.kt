/*
 * Shares an image through the system share sheet. share first checks that the content has a file
 * path, a drawable resource, or image data, then resolves it to a URI. It builds a send intent
 * that carries the URI as clip data, with a MIME type and read permission, and launches it in a
 * chooser. A successful launch registers the selection receiver. A failed launch is reported to
 * the callback. Closing the sheet is handled by the base class's onActivityResult.
 */
package com.ixtefen.sdk.android.share.system

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.launchSafely
import app.net.helpers.setTypeSuspend as setMimeType
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import msdk.ShareType as FileType
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.utils.ShareUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SystemImageContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : AbsShareSheetContentHandler<ShareImageContent>(),
    ActivityResultCallback<ActivityResult> {

    /**
     * Registering in the constructor is required because an ActivityResultCaller accepts
     * registrations only before it is started; results are delivered to this handler.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        activityResultCaller.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            this
        )

    override fun share(content: ShareImageContent) {
        // Main.immediate runs the block at once when share is already called on the main thread.
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            // An imageRes of 0 counts as no resource; content with none of the three sources fails
            // at once.
            if ((content.filePath.isNullOrEmpty()) && (content.imageRes == 0) && (content.imageData == null)) {
                val error =
                    CommonError.INVALID_PARAMETERS.withCauseMessage(null)
                callback?.onResult(Result.Failure(error))
                return@launch
            }

            // A source that cannot be turned into a URI gets the same invalid-parameters failure.
            val url = content.getImageUri("image_share") ?: run {
                val error = CommonError.INVALID_PARAMETERS.withCauseMessage(null)
                callback?.onResult(Result.Failure(error))
                return@launch
            }

            val intent = ShareUtils.obtainIntentForImageSharing(url).apply {
                val shareHint = url
                // Putting the URI in clip data lets the read-permission grant reach the receiving
                // app.
                clipData = ClipData.newRawUri(null, shareHint)
                setMimeType(url, FileType.IMAGE)
                // Assignment replaces any flags the intent builder had set.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            val result = activityResultLauncher.launchSafely(createChooser(intent))
            when (result) {
                is Result.Success -> {
                    // listen for the user's selection only once the share sheet has been launched
                    registerUserSelectionReceiver()
                }

                is Result.Failure -> {
                    // A failed launch leaves no receiver registered, so only the failure is
                    // forwarded.
                    callback?.onResult(result)
                }
            }
        }
    }
}
