/*
 * Shares text content to Twitter in one of two ways: by launching the Twitter app or web intent,
 * or through an in-app share dialog whose text is then posted with TweetUploadManager.
 * startTwitter checks the text, builds a TwitterIntent from the body and link, and hands the
 * launched activity's result to the callback. buildShareDialogParams supplies the dialog setup,
 * and uploadTweet posts whatever text the dialog returns.
 */
package com.ixtefen.sdk.android.share.twitter.handler

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.startActivityWithResult
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.model.ShareDialogParams
import com.ixtefen.sdk.android.share.twitter.R
import com.ixtefen.sdk.android.share.twitter.TweetUploadManager
import com.ixtefen.sdk.android.share.twitter.model.TwitterIntent
import com.ixtefen.sdk.android.share.twitter.model.TwitterShareTextContent

internal class TwitterTextContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : TwitterShareContentHandler<TwitterShareTextContent>(activity, activityResultCaller) {

    override suspend fun startTwitter(content: TwitterShareTextContent, callback: Callback<String>) {
        val text = content.text
        // Fails only when body, link and hashtags are all empty; hashtags count toward this check,
        // but the intent below is built from the body and link alone.
        if (text.content.isEmpty() && text.link.isEmpty() && text.hashtags.isEmpty()) {
            callback.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
            return
        }
        val intent = TwitterIntent.Builder()
            .text(content.text.content)
            .url(content.text.link)
            .build()
        // The result of the launched activity, success or failure, goes straight to the callback.
        activity.startActivityWithResult(intent).let(callback::onResult)
    }

    override suspend fun buildShareDialogParams(content: TwitterShareTextContent): ShareDialogParams? {
        // The dialog needs body text: content with only a link or hashtags returns null, so no
        // dialog is built.
        return if (content.text.content.isEmpty()) {
            null
        } else {
            // maxCharCount of 280 limits how much the user can type in the dialog.
            ShareDialogParams(
                text = content.text,
                logoRes = R.drawable.twitter_logo,
                sendButtonColorRes = R.color.twitter_blue,
                sendButtonStringRes = com.ixtefen.sdk.android.R.string.twitter_post_tweet,
                enableEditText = content.enableEditText,
                maxCharCount = 280
            )
        }
    }

    override suspend fun uploadTweet(
        tweetUploadManager: TweetUploadManager,
        text: String,
        params: ShareDialogParams
    ): Result<Long> {
        // params goes unused here; only the text, possibly edited in the dialog, is uploaded.
        return tweetUploadManager.uploadTweet(text)
    }
}
