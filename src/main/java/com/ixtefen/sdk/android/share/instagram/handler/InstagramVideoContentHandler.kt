/*
 * Shares a single video to the Instagram app from a coroutine in the activity's lifecycleScope.
 * The coroutine checks for a package name and a video path or resource, turns the content into a
 * Uri, grants read access on it and launches a send intent. Each failed step reports a Failure to
 * the optional callback and ends the coroutine.
 */
package com.ixtefen.sdk.android.share.instagram.handler

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.model.ShareVideoContent
import com.ixtefen.sdk.android.share.utils.ShareUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class InstagramVideoContentHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller,
) : AbsInstagramShareContentHandler<ShareVideoContent>(
    activity = activity,
    activityResultCaller = activityResultCaller,
) {

    override fun share(content: ShareVideoContent) {
        // When share is called on the main thread, Main.immediate runs the block without a
        // dispatch, so the checks run before share returns, up to the first suspension.
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val packageName = AppManager.getInstalledPackageName(-5)
            if (packageName.isEmpty()) {
                callback?.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
                return@launch
            }
            // Either a video path or a video resource is required
            if (content.videoPath.isNullOrEmpty() && content.videoRes == 0) {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }
            // A null Uri here is reported as invalid parameters, even though the path or resource
            // check above already passed.
            val mediaUri = content.getVideoUri("ig_share_video") ?: run {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }
            activity.grantUriPermission(
                "com.instagram.android",
                mediaUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            val intent = ShareUtils.obtainIntentForVideoSharing(mediaUri)
            intent.setPackage(packageName)
            intent.setFacebookAppId()
            // Only a launch failure is reported here; a successful launch sends nothing through
            // the callback from this method.
            val result = activityResultLauncher.launchSafely(intent)
            if (result is Result.Failure) {
                callback?.onResult(result)
            }
        }
    }
}
