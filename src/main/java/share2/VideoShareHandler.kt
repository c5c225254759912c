/*
 * Shares one video with a target app, following the same sequence as the image handler. Inside a
 * main-thread coroutine in the activity's lifecycle scope, shareVideo checks the target package,
 * the video value and the resolved URI in that order, and reports the first failure through the
 * callback before stopping. Otherwise it builds a video intent, sets the package, the MIME type
 * and any text, and launches it through the inherited launcher.
 */
package share2

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import app.callback.Result2
import app.lifecycle.getLifecycleScope
import app.net.helpers.launchForResult
import app.net.helpers.setTypeSuspend
import app.net.helpers.withMessage
import app.share.MediaItem
import app.share.toShareText
import app.timeout.ShareLogger
import share.content.ShareVideoContent
import media.paths.VideoPathResolver
import msdk.ErrorCodes
import msdk.ShareType
import app.intents.HashtagFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoShareHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : ShareActivityHandler(activity, activityResultCaller) {

    override fun onContent(content: MediaItem) {
        // The cast throws ClassCastException if the item is not a ShareVideoContent.
        shareVideo(content as ShareVideoContent)
    }

    fun shareVideo(content: ShareVideoContent) {
        // Runs as a coroutine so that suspending steps can be awaited; the immediate dispatcher
        // avoids a re-post when the caller is already on the main thread.
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            val targetPackage = ShareLogger.getTargetPackage(-3)
            if (targetPackage.isEmpty()) {
                callback?.onResult(Result2.Failure(
                    ErrorCodes.APP_NOT_INSTALLED.withMessage(null)
                ))
                return@launch
            }

            if (content.video.isEmpty()) {
                callback?.onResult(Result2.Failure(
                    ErrorCodes.INVALID_PARAMETER.withMessage(null)
                ))
                return@launch
            }

            // The video value is resolved into a URI under a fixed cache key, and null means it
            // could not be resolved.
            val uri = VideoPathResolver.resolveWithCache(
                content.video,
                "whatsapp_share_video"
            )

            if (uri == null) {
                callback?.onResult(Result2.Failure(
                    ErrorCodes.INVALID_PARAMETER.withMessage(null)
                ))
                return@launch
            }

            val intent = HashtagFactory.createVideoIntent(uri)
            intent.setPackage(targetPackage)

            // The MIME type is derived from the URI together with ShareType.VIDEO.
            intent.setTypeSuspend(uri, ShareType.VIDEO)

            // 添加文本内容
            content.text?.let {
                // The text is attached only if at least one of content, link or hashtags is
                // non-empty; otherwise the video is sent alone.
                if (it.content.isNotEmpty() || it.link.isNotEmpty() || it.hashtags.isNotEmpty()) {
                    intent.putExtra(Intent.EXTRA_TEXT, it.toShareText())
                }
            }

            // Only a Failure from the launch is reported here; the activity result reaches the
            // callback through handleResult.
            launchForResult(launcher, intent).let { result ->
                if (result is Result2.Failure) {
                    callback?.onResult(result)
                }
            }
        }
    }
}
