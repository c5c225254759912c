/*
 * Shares a video to WhatsApp in the same steps as the image handler, inside a main-thread
 * coroutine on the activity's lifecycle scope. It resolves the installed package, checks for a
 * video source, converts that source to a Uri, and builds a video-sharing intent pinned to that
 * package with optional text, then launches it. Early failures go to callback at once, while the
 * result of a launched share arrives through onActivityResult in WhatsAppShareContentHandler.
 */
package com.ixtefen.sdk.android.share.whatsapp.handler

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.launchSafely
import app.net.helpers.setTypeSuspend as setMimeType
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import msdk.ShareType as FileType
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.model.fullContent
import com.ixtefen.sdk.android.share.utils.ShareUtils
import com.ixtefen.sdk.android.share.whatsapp.model.WhatsAppShareVideoContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WhatsAppVideoContentHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller,
) : WhatsAppShareContentHandler<WhatsAppShareVideoContent>(activity, activityResultCaller) {

    override fun share(content: WhatsAppShareVideoContent) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val packageName = AppManager.getInstalledPackageName(-3)
            if (packageName.isEmpty()) {
                callback?.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
                return@launch
            }
            // Only videoPath and videoRes count as sources, so videoPath null with videoRes 0
            // fails here with INVALID_PARAMETERS.
            if (content.video.videoPath.isNullOrEmpty() && content.video.videoRes == 0) {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }
            val shareFileUri = content.video.getVideoUri(
                "whatsapp_share_video"
            )
            // getVideoUri can still return null for a source that passed the check, which is
            // reported with the same error.
            if (shareFileUri == null) {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }
            val shareIntent = ShareUtils.obtainIntentForVideoSharing(shareFileUri).apply {
                setPackage(packageName)
                setMimeType(shareFileUri, FileType.VIDEO)
                val text = content.text
                // EXTRA_TEXT is added only if text is present and one of its parts is non-empty.
                if (text != null && (
                        text.content.isNotEmpty() ||
                            text.link.isNotEmpty() ||
                            text.hashtags.isNotEmpty()
                    )
                ) {
                    putExtra(Intent.EXTRA_TEXT, text.fullContent())
                }
            }
            val launchResult: Result<String> = activityResultLauncher.launchSafely(shareIntent)
            // A failure from launchSafely is forwarded as is, and success stays silent until the
            // activity result comes back.
            if (launchResult is Result.Failure) {
                callback?.onResult(launchResult)
            }
        }
    }
}
