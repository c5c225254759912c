/*
 * Shares text to the Instagram app by building a send intent from the content's combined text and
 * launching it through the base class's result launcher. The checks run in order: first a package
 * name must be found, then at least one of content, link or hashtags must be non-empty. Each
 * failed check reports a Failure to the optional callback and stops.
 */
package com.ixtefen.sdk.android.share.instagram.handler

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

internal class InstagramTextContentHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller,
) : AbsInstagramShareContentHandler<ShareTextContent>(
    activity = activity,
    activityResultCaller = activityResultCaller,
) {
    override fun share(content: ShareTextContent) {
        val packageName = AppManager.getInstalledPackageName(-5)
        if (packageName.isEmpty()) {
            callback?.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
            return
        }
        // Hashtags alone are enough: with empty content and link but one hashtag, the check passes
        // and fullContent supplies the shared text.
        if (content.content.isEmpty() && content.link.isEmpty() && content.hashtags.isEmpty()) {
            callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
            return
        }
        val intent = ShareUtils.obtainIntentForTextSharing(content.fullContent())
        intent.setPackage(packageName)
        intent.setFacebookAppId()

        val result = activityResultLauncher.launchSafely(intent)
        if (result is Result.Failure) {
            callback?.onResult(result)
        }
    }
}
