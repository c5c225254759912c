/*
 * Shares an image to Twitter in one of two ways. startTwitter launches the Twitter app with an
 * intent built from the image URI and optional text. The other path first builds ShareDialogParams
 * for an in-app dialog, then uploads through TweetUploadManager with the URI stored in those
 * params. Both paths resolve the image with the same IMAGE_FILE_NAME. A missing URI is reported as
 * INVALID_PARAMETERS in startTwitter and uploadTweet, and as null params in
 * buildShareDialogParams.
 */
package com.ixtefen.sdk.android.share.twitter.handler

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.startActivityWithResult
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.model.ShareDialogParams
import com.ixtefen.sdk.android.share.twitter.R
import com.ixtefen.sdk.android.share.twitter.TweetUploadManager
import com.ixtefen.sdk.android.share.twitter.model.TwitterIntent
import com.ixtefen.sdk.android.share.twitter.model.TwitterShareImageContent

/**
 * Twitter image content handler.
 */
internal class TwitterImageContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller,
) : TwitterShareContentHandler<TwitterShareImageContent>(activity, activityResultCaller) {

    override suspend fun startTwitter(
        content: TwitterShareImageContent,
        callback: Callback<String>,
    ) {
        // Resolves the image to a URI that can be placed in the intent; a null result means the
        // image cannot be shared.
        val imageUri = content.image.getImageUri(IMAGE_FILE_NAME)
        if (imageUri == null) {
            // Reports the failure through the callback and returns, so the callback is invoked
            // exactly once on this path.
            callback.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
            return
        }
        val textContent = content.text
        // The text is nested twice: the optional ShareTextContent wraps a text object that holds
        // both content and link, and either level may be null.
        val text = textContent?.text
        // A missing message or link becomes an empty string through orEmpty(), so the builder
        // always receives both values.
        val shareIntent = TwitterIntent.Builder()
            .text(text?.content.orEmpty())
            .image(imageUri)
            .url(text?.link.orEmpty())
            .build()
        // Passes whatever startActivityWithResult returns straight to the caller, without changing
        // it.
        callback.onResult(activity.startActivityWithResult(shareIntent))
    }

    override suspend fun buildShareDialogParams(
        content: TwitterShareImageContent,
    ): ShareDialogParams? {
        // Without an image URI no dialog params are built, and null is returned.
        val uri = content.image.getImageUri(IMAGE_FILE_NAME) ?: return null
        val text = content.text
        // The stored imageUri is what uploadTweet later reads, so these params have to reach the
        // upload step unchanged.
        return ShareDialogParams(
            text = text?.text,
            logoRes = R.drawable.twitter_logo,
            sendButtonColorRes = R.color.twitter_blue,
            sendButtonStringRes = com.ixtefen.sdk.android.R.string.twitter_post_tweet,
            enableEditText = text?.enableEditText,
            maxCharCount = 280,
            imageUri = uri,
        )
    }

    override suspend fun uploadTweet(
        tweetUploadManager: TweetUploadManager,
        tweet: String,
        params: ShareDialogParams,
    ): Result<Long> {
        // Params without an image URI fail with INVALID_PARAMETERS, which here carries no cause
        // message.
        val uri = params.imageUri ?: return Result.Failure(CommonError.INVALID_PARAMETERS)
        // Uploads the image and the tweet text together; the returned Long is passed back
        // unchanged.
        return tweetUploadManager.uploadTweet(tweet, uri)
    }

    companion object {
        private const val IMAGE_FILE_NAME = "twitter_share_image"
    }
}
