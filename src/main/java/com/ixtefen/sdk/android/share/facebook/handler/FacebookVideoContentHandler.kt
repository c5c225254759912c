/*
 * Shares one video to Facebook through the share dialog. share returns silently when no callback
 * is set, and reports a failure when the dialog cannot show video content. Otherwise it starts a
 * coroutine on the activity lifecycle's scope that resolves the video to a local URI, wraps it
 * with the hashtag into a ShareVideoContent and hands it to the launcher created once at
 * construction.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity

import androidx.activity.result.ActivityResultCaller

import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.ShareDialog
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.getLifecycle
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareVideoContent

import androidx.lifecycle.coroutineScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FacebookVideoContentHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : FacebookShareContentHandler<FacebookShareVideoContent>(activity, activityResultCaller) {

    private val activity: Activity = activity
    internal val shareLauncher = createShareLauncher()

    override fun share(content: FacebookShareVideoContent) {
        val cb = callback ?: return
        // This check runs before any coroutine starts, so an unsupported dialog fails at once with
        // UNSUPPORTED_OPERATION.
        if (!ShareDialog.canShow(ShareVideoContent::class.java)) {
            cb.onResult(Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null)))
            return
        }
        // Main.immediate runs the block without a redispatch when the caller is already on the
        // main thread. The scope is cancelled once the lifecycle is destroyed, and after that
        // nothing is launched.
        activity.getLifecycle().coroutineScope.launch (Dispatchers.Main.immediate){
            // A null URI ends the coroutine with INVALID_PARAMETERS, and the dialog is never
            // launched.
            val videoUri = content.video.getVideoUri("fb_wall_video")
                ?: return@launch cb.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))

            val shareVideo = ShareVideo.Builder()
                .setLocalUrl(videoUri)
                .build()

            val shareContent = ShareVideoContent.Builder()
                .setVideo(shareVideo)
                .setShareHashtag(buildHashtag(content.hashtag))
                .build()

            shareLauncher.launch(shareContent)
        }
    }
}
