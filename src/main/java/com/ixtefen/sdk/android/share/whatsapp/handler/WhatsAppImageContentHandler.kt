/*
 * Shares an image to WhatsApp inside a main-thread coroutine on the activity's lifecycle scope. It
 * resolves the installed package, checks that the image has a source, turns that source into a
 * Uri, and builds an image-sharing intent pinned to that package, then launches it through the
 * inherited launcher. Early failures go straight to callback, while the outcome of a launched
 * share arrives later through onActivityResult in WhatsAppShareContentHandler.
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
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.model.fullContent
import com.ixtefen.sdk.android.share.utils.ShareUtils
import com.ixtefen.sdk.android.share.whatsapp.model.WhatsAppShareImageContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WhatsAppImageContentHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller,
) : WhatsAppShareContentHandler<WhatsAppShareImageContent>(activity, activityResultCaller) {

    override fun share(content: WhatsAppShareImageContent) {
        // Main.immediate keeps the launch and every callback on the main thread, and skips a
        // redispatch when share is already called there.
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val packageName = AppManager.getInstalledPackageName(-3)
            if (packageName.isEmpty()) {
                callback?.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
                return@launch
            }
            // A source counts only if filePath is non-empty, imageRes is non-zero or imageData is
            // non-null, so filePath "" with imageRes 0 and imageData null fails here.
            if (
                content.image.filePath.isNullOrEmpty() &&
                content.image.imageRes == 0 &&
                content.image.imageData == null
            ) {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }
            val shareFileUri = content.image.getImageUri(
                "whatsapp_share_image"
            )
            // A source that passed the check above can still yield no Uri, which is reported with
            // the same INVALID_PARAMETERS error.
            if (shareFileUri == null) {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }
            val shareIntent = ShareUtils.obtainIntentForImageSharing(shareFileUri).apply {
                setPackage(packageName)
                setMimeType(shareFileUri, FileType.IMAGE)
                val text = content.text
                // Text is attached only when at least one part is non-empty, so a text holding
                // just hashtags still adds EXTRA_TEXT.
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
            if (launchResult is Result.Failure) {
                callback?.onResult(launchResult)
            }
        }
    }
}
