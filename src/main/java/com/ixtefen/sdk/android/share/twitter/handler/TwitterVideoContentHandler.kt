/*
 * Shares a video, with optional text, to Twitter through an intent or an in-app dialog.
 * startTwitter and buildShareDialogParams each resolve the video to a Uri with getVideoUri under
 * the same fixed name. A null Uri makes the intent path fail and stops the dialog from being
 * built. The dialog params carry that Uri, and uploadTweet reads it back to upload the tweet with
 * the video.
 */
package com.ixtefen.sdk.android.share.twitter.handler

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.startActivityWithResult
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.model.ShareDialogParams
import com.ixtefen.sdk.android.share.twitter.R
import com.ixtefen.sdk.android.share.twitter.TweetUploadManager
import com.ixtefen.sdk.android.share.twitter.model.TwitterIntent
import com.ixtefen.sdk.android.share.twitter.model.TwitterShareVideoContent

internal class TwitterVideoContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : TwitterShareContentHandler<TwitterShareVideoContent>(activity, activityResultCaller) {

    companion object {
        /**
         * Both startTwitter and buildShareDialogParams pass this same name to getVideoUri.
         */
        private const val VIDEO_FILE_NAME = "twitter_share_video"
    }

    override suspend fun startTwitter(content: TwitterShareVideoContent, callback: Callback<String>) {
        val video = content.video
        val uri = video.getVideoUri(VIDEO_FILE_NAME)
        if (uri == null) {
            // If the video cannot be resolved, the callback gets INVALID_PARAMETERS and no
            // activity is launched.
            callback.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
            return
        }
        val text = content.text?.text
        // Missing text or link becomes an empty string, so a video-only share still sets text and
        // url on the builder.
        val builder = TwitterIntent.Builder().text(text?.content ?: "").video(uri)
        val intent = builder.url(text?.link ?: "").build()

        activity.startActivityWithResult(intent).let(callback::onResult)
    }

    override suspend fun buildShareDialogParams(content: TwitterShareVideoContent): ShareDialogParams? {
        // The Uri is resolved again here rather than shared with startTwitter; the dialog exists
        // only when it resolves.
        val uri = content.video.getVideoUri(VIDEO_FILE_NAME)
        return if (uri == null) {
            null
        } else {
            val text = content.text
            // When there is no text content, both text and enableEditText are null.
            ShareDialogParams(
                text = text?.text,
                logoRes = R.drawable.twitter_logo,
                sendButtonColorRes = R.color.twitter_blue,
                sendButtonStringRes = com.ixtefen.sdk.android.R.string.twitter_post_tweet,
                enableEditText = text?.enableEditText,
                maxCharCount = 280,
                videoUri = uri
            )
        }
    }

    override suspend fun uploadTweet(
        tweetUploadManager: TweetUploadManager,
        text: String,
        params: ShareDialogParams
    ): Result<Long> {
        // A missing videoUri in params returns INVALID_PARAMETERS without calling the manager;
        // params from buildShareDialogParams always carry one.
        return params.videoUri?.let {
            tweetUploadManager.uploadTweetWithVideo(text, it)
        } ?: Result.Failure(CommonError.INVALID_PARAMETERS)
    }
}
