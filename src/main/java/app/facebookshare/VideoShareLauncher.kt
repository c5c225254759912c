/*
 * Shares one local video as Facebook ShareVideoContent. prepareShare goes through
 * showVideoChecked, which hands off to the base class's prepareShare only when
 * ShareLogger.isLoggable(3) is true. showWithContent casts and calls shareVideo. shareVideo checks
 * that the dialog can show video content, then resolves the video to a path in a lifecycle-bound
 * main-thread coroutine and launches the built content.
 */
package app.facebookshare

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import androidx.lifecycle.lifecycleScope
import app.callback.ShareResult
import app.lifecycle.lifecycleOwnerOf
import app.net.helpers.withMessage
import app.share.ShareContent
import app.timeout.ShareLogger
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import contents.VideoContent
import dialogs.ShareDialogChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import media.paths.VideoPathResolver
import msdk.ErrorCodes

internal class VideoShareLauncher(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller,
) : FacebookShareBase(activity, activityResultCaller) {

    private val launcher = createVideoLauncher()

    override fun prepareShare(content: ShareContent<*>) = showVideoChecked(content as VideoContent)

    override fun showWithContent(content: ShareContent<*>) = shareVideo(content as VideoContent)

    protected fun shareVideo(content: VideoContent) {
        val cb = callback() ?: return
        if (!ShareDialogChecker.canShow(ShareVideoContent::class.java)) {
            cb.onResult(ShareResult.Failure(withMessage(ErrorCodes.UNSUPPORTED_OPERATION, null)))
            return
        }

        // The coroutine runs in the activity's lifecycleScope, so it is cancelled with that
        // lifecycle and no launch happens after it ends.
        lifecycleOwnerOf(activity).lifecycleScope.launch(Dispatchers.Main.immediate) {
            val path = VideoPathResolver.resolveWithCache(content.video, "fb_wall_video")
            // A video that cannot be resolved is reported as INVALID_PARAMETER rather than
            // launched with no video.
            if (path == null) {
                cb.onResult(ShareResult.Failure(withMessage(ErrorCodes.INVALID_PARAMETER, null)))
                return@launch
            }
            val videoContent = ShareVideoContent.Builder()
                .setVideo(ShareVideo.Builder().setLocalUrl(path).build())
                .setShareHashtag(buildHashtag(content.hashtag))
                .build()
            launcher.launch(videoContent)
        }
    }

    fun showVideoChecked(content: VideoContent) {
        if (ShareLogger.isLoggable(3)) {
            super.prepareShare(content)
        } else {
            // With no callback set, this failure is dropped silently.
            callback()?.onResult(ShareResult.Failure(withMessage(ErrorCodes.APP_NOT_INSTALLED, null)))
        }
    }
}
