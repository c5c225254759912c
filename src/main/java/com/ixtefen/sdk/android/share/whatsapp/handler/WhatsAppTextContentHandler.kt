/*
 * Shares plain text to WhatsApp synchronously, without a coroutine: it resolves the installed
 * package, rejects empty text, and builds a text-sharing intent from fullContent pinned to that
 * package, then launches it through the inherited launcher.
 */
package com.ixtefen.sdk.android.share.whatsapp.handler

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.model.ShareTextContent
import com.ixtefen.sdk.android.share.model.fullContent
import com.ixtefen.sdk.android.share.utils.ShareUtils

class WhatsAppTextContentHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller,
) : WhatsAppShareContentHandler<ShareTextContent>(activity, activityResultCaller) {

    override fun share(content: ShareTextContent) {
        val packageName = AppManager.getInstalledPackageName(-3)
        // An empty package name is reported as APP_NOT_INSTALLED before the content is even
        // checked.
        if (packageName.isEmpty()) {
            callback?.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
            return
        }
        // Fails only when content, link and hashtags are all empty, so any single non-empty part
        // is enough to share.
        if (
            content.content.isEmpty() &&
            content.link.isEmpty() &&
            content.hashtags.isEmpty()
        ) {
            callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
            return
        }
        val shareIntent = ShareUtils.obtainIntentForTextSharing(content.fullContent()).apply {
            setPackage(packageName)
        }
        // Only a failed launch is reported here, while a started share reports later through
        // onActivityResult.
        val launchResult: Result<String> = activityResultLauncher.launchSafely(shareIntent)
        if (launchResult is Result.Failure) {
            callback?.onResult(launchResult)
        }
    }
}
