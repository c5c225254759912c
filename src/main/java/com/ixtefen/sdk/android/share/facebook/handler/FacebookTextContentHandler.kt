/*
 * Shares text, a link and a hashtag through the Facebook share dialog as ShareLinkContent. It uses
 * a launcher created from the base class during construction, and the outcome is reported by the
 * base class's FacebookCallback.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.exts.withUrlScheme
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.model.ShareTextContent

internal class FacebookTextContentHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : FacebookShareContentHandler<ShareTextContent>(
    activity = activity,
    activityResultCaller = activityResultCaller
) {

    /**
     * Creating the launcher as a property registers it during construction, as AndroidX requires.
     */
    private val shareLauncher = this.createShareLauncher()

    override fun share(content: ShareTextContent) {
        val callback = callback ?: return
        // Content passes this check if at least one of text, link or hashtags is non-empty. It
        // fails only when all three are empty.
        if (content.content.isEmpty() &&
            content.link.isEmpty() &&
            content.hashtags.isEmpty()
        ) {
            callback.onResult(
                result = Result.Failure(error = CommonError.INVALID_PARAMETERS.withCauseMessage(null))
            )
            return
        }
        // This check keeps the launcher from being started when the dialog cannot show link
        // content.
        if (!ShareDialog.canShow(ShareLinkContent::class.java)) {
            callback.onResult(
                result = Result.Failure(error = CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null))
            )
            return
        }
        // Only the first hashtag is used and the rest are dropped. With no hashtags, null goes to
        // buildHashtag.
        val shareLinkContent = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(content.link.withUrlScheme()))
            .setQuote(content.content)
            .setShareHashtag(buildHashtag(content.hashtags.firstOrNull()))
            .build()
        shareLauncher.launch(shareLinkContent)
    }

}
