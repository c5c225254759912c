/*
 * Shares one video to Instagram from a coroutine on the activity's lifecycle scope. It checks, in
 * order, the package name, the validity of the media and whether the video URI resolves. The first
 * failure reports one Failure and stops. Once all checks pass, the URI gets a read grant and a
 * video send intent is launched; success is reported through the base class's handleResult when
 * that activity returns.
 */
package share.instagram

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import app.callback.Result2
import app.net.helpers.launchForResult
import app.net.helpers.withMessage
import app.share.Media
import app.timeout.ShareLogger
import app.intents.HashtagFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.lifecycle.getLifecycleScope
import media.paths.VideoPathResolver
import msdk.ErrorCodes

/**
 * Handler for sharing videos to Instagram.
 */
class VideoShareHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : ActivityShareHandler(activity, activityResultCaller) {

    /**
     * The cast is unchecked, so any other MediaItem type throws ClassCastException here.
     */
    override fun share(content: app.share.MediaItem) {
        shareVideo(content as Media)
    }

    fun shareVideo(content: Media) {
        // Main.immediate starts the body right away when the caller is already on the main thread.
        getLifecycleScope(activity).launch(Dispatchers.Main.immediate) {
            val packageName = ShareLogger.packageFor(-5)
            if (packageName.isEmpty()) {
                onResult?.onResult(Result2.Failure(withMessage(ErrorCodes.APP_NOT_INSTALLED, null)))
                return@launch
            }

            if (content.isInvalid()) {
                onResult?.onResult(Result2.Failure(withMessage(ErrorCodes.INVALID_PARAMETER, null)))
                return@launch
            }

            // If resolving fails, the result is null, and that is reported below as an invalid
            // parameter rather than a separate error.
            val videoUri = VideoPathResolver.resolveWithCache(content, "ig_share_video")
            if (videoUri == null) {
                onResult?.onResult(Result2.Failure(withMessage(ErrorCodes.INVALID_PARAMETER, null)))
                return@launch
            }

            // The read grant must come before the launch so the target app can read the video's
            // content URI.
            activity.grantUriPermission(
                "com.instagram.android",
                videoUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )

            val intent = HashtagFactory.createVideoIntent(videoUri).apply {
                setPackage(packageName)
                addSourceApplication()
            }

            // Only a Failure from launching is sent here; other results are left for handleResult.
            when (val result = launcher.launchForResult(intent)) {
                is Result2.Failure -> onResult?.onResult(result)
                else -> {}
            }
        }
    }
}
