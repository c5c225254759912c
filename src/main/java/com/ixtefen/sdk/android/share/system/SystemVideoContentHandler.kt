/*
 * Shares a single video through the system chooser. share checks that a file path or resource is
 * given and resolves it to a URI. It then builds a send intent with a video MIME type and a read
 * grant, and launches a chooser. Invalid input and launch failures reach callback; a successful
 * launch calls registerUserSelectionReceiver.
 */
package com.ixtefen.sdk.android.share.system

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.launchSafely
import app.net.helpers.setTypeSuspend as setMimeType
import com.ixtefen.sdk.android.exts.withCauseMessage
import app.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import msdk.ShareType as FileType
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.model.ShareVideoContent
import com.ixtefen.sdk.android.share.utils.ShareUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SystemVideoContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : AbsShareSheetContentHandler<ShareVideoContent>() {

    private val activityResultLauncher = activityResultCaller.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        this
    )

    override fun share(content: ShareVideoContent) {
        getLifecycleScope(activity).launch(Dispatchers.Main.immediate) {
            // Either source is enough; a null or empty path together with videoRes 0 fails before
            // any URI work.
            if (content.videoPath.isNullOrEmpty() && content.videoRes == 0) {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }
            // A URI that cannot be resolved is reported with the same INVALID_PARAMETERS error as
            // missing input, so callers cannot tell the two cases apart.
            val videoUri = content.getVideoUri("share_video") ?: run {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }
            val shareIntent = ShareUtils.obtainIntentForVideoSharing(videoUri)
            shareIntent.setMimeType(uri = videoUri, shareType = FileType.VIDEO)
            // Lets the app picked in the chooser read the video's content URI.
            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            val chooserIntent = createChooser(shareIntent)

            // Only a failed launch is reported here; on success no result is sent, and
            // registerUserSelectionReceiver runs instead.
            when (val result = activityResultLauncher.launchSafely(chooserIntent)) {
                is Result.Success -> {
                    registerUserSelectionReceiver()
                }

                is Result.Failure -> {
                    callback?.onResult(result)
                }
            }
        }
    }
}
