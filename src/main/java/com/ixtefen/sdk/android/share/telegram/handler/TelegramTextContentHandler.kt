/*
 * Shares plain text to the app whose package name AppManager resolves, running synchronously on
 * the calling thread with no coroutine. It checks that the package name is non-empty, requires
 * some text, builds a text share intent from the full content, restricts it to that package and
 * launches it. Success is reported by the base class when the activity returns.
 */
package com.ixtefen.sdk.android.share.telegram.handler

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

internal class TelegramTextContentHandler(activity: Activity, activityResultCaller: ActivityResultCaller): AbsTelegramShareContentHandler<ShareTextContent>(activity, activityResultCaller) {
    override fun share(content: ShareTextContent) {
        val packageName = AppManager.getInstalledPackageName(-4)
        if (packageName.isEmpty()) {
            callback?.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
            return
        }

        //share text
        if (content.content.isEmpty() && content.link.isEmpty() && content.hashtags.isEmpty()) {
            // This is reached only when content, link and hashtags are all empty.
            callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
            return
        }
        ShareUtils.obtainIntentForTextSharing(content.fullContent()).apply {
            // Without the package restriction the intent could resolve to any app that accepts
            // text shares.
            this.setPackage(packageName)
            // A launch failure goes to the callback immediately, while success arrives later
            // through onActivityResult.
            activityResultLauncher.launchSafely(this).apply {
                if (this is Result.Failure) {
                    callback?.onResult(this)
                }
            }
        }

    }
}
