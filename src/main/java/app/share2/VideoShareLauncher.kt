/*
 * Shares one video through the system share sheet, from a coroutine tied to the activity's
 * lifecycle. The media is checked, resolved to a URI through a cached video resolver, put into a
 * typed send intent with a read grant, wrapped in the base class's chooser and launched through
 * the shared launcher. Empty media or an unresolved URI gives an INVALID_PARAMETER failure. Launch
 * failures are forwarded, and success is reported by the base class's launcher callback.
 */
package app.share2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.intents.HashtagFactory
import app.callback.Result2
import app.lifecycle.getLifecycleScope
import app.net.helpers.DestroyWatcher
import app.net.helpers.setTypeSuspend
import app.net.helpers.withMessage
import app.share.Media
import app.share.MediaItem
import media.paths.VideoPathResolver
import msdk.ErrorCodes
import msdk.ShareType
import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCaller

class VideoShareLauncher(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : BaseShareLauncher(activity, activityResultCaller) {

    override fun shareContent(content: MediaItem) {
        // The cast throws ClassCastException if any item other than a Media arrives.
        shareVideo(content as Media)
    }

    /**
     * Shares video content by resolving the video URI and launching the share sheet.
     */
    fun shareVideo(content: Media) {
        getLifecycleScope(activity).launch(Dispatchers.Main.immediate) {
        // Empty media fails before any path resolution is attempted.
        if (content.isEmpty()) {
            callback?.onResult(
                Result2.Failure(
                    withMessage(
                        ErrorCodes.INVALID_PARAMETER, null
                    )
                )
            )
            return@launch
        }

        // A null URI means the resolver produced no usable location, and it is reported like empty
        // input.
        val uri = VideoPathResolver.resolveWithCache(content, "share_video")
        if (uri == null) {
            callback?.onResult(
                Result2.Failure(
                    withMessage(
                        ErrorCodes.INVALID_PARAMETER, null
                    )
                )
            )
            return@launch
        }
        
        val intent = HashtagFactory.createVideoIntent(uri)
        intent.setTypeSuspend(uri, ShareType.VIDEO)
        // Plain assignment replaces any flags the factory set, leaving only the read grant.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        val chooser = createChooserIntent(intent)

        // This suspends until the launch outcome is known, and only a Failure is forwarded to the
        // callback.
        val result = DestroyWatcher.launchForResult(launcher, chooser)

        when (result) {
            is Result2.Failure -> {
                callback?.onResult(result)
            }
            else -> {
                // Success handled by launcher callback
            }
        }
        }
    }
}
