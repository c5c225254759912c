/*
 * Builds an add-to-story Intent from StoryContent and launches it through an activity-result
 * launcher registered on construction. shareStory first gates on ShareLogger.isLoggable(3). It
 * then works inside a main-thread coroutine tied to the activity's lifecycle: it validates the two
 * background colours, resolves background and sticker media into URIs, and attaches them with the
 * app id before launching. A failure to start is reported at once; otherwise the outcome arrives
 * later in onActivityResult.
 */
package app.facebookshare

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import app.callback.ShareResult
import app.lifecycle.lifecycleOwnerOf
import app.net.helpers.isHexColor
import app.net.helpers.launchSafely
import app.net.helpers.setDataAndTypeSuspend
import app.net.helpers.toResult
import app.net.helpers.withMessage
import app.share.ShareContent
import app.timeout.ShareLogger
import contents.StoryContent
import e.FileChooserContract
import handler.BaseShareHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import media.paths.BitmapPathResolver
import media.paths.VideoPathResolver
import msdk.ErrorCodes
import msdk.ShareType
import share.intent.putFacebookAppId
import share.intent.putInteractiveAssetUri

class StoryShareLauncher(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller,
) : BaseShareHandler(activity), ActivityResultCallback<ActivityResult> {

    /**
     * Registered in a property initialiser, so the object must be built while the caller still
     * allows registration, before it is started. Results come back to onActivityResult.
     */
    private val launcher: ActivityResultLauncher<Intent> =
        activityResultCaller.registerForActivityResult(FileChooserContract(), this)

    override fun prepareShare(content: ShareContent<*>) =
        shareStory(content as StoryContent)

    override fun onActivityResult(result: ActivityResult) {
        // Maps the returned ActivityResult through toResult with a default success value. Nothing
        // is reported if no callback is set by then.
        callback()?.onResult(toResult(result, ShareResult.defaults().success(), null))
    }

    fun shareStory(content: StoryContent) {
        val cb = callback() ?: return
        // When ShareLogger.isLoggable(3) is false, the share stops here with APP_NOT_INSTALLED and
        // no intent is built.
        if (!ShareLogger.isLoggable(3)) {
            cb.onResult(ShareResult.Failure(withMessage(
                ErrorCodes.APP_NOT_INSTALLED,
                null,
            )))
            return
        }

        lifecycleOwnerOf(activity).lifecycleScope.launch(Dispatchers.Main.immediate) {
            val intent = Intent("com.facebook.stories.ADD_TO_STORY")

            // The top colour is checked before the bottom one, so with both invalid only the top
            // failure is reported and the intent is never launched.
            if (!putExtraIfValid(
                    intent,
                    "top_background_color",
                    content.topBackgroundColor,
                    "Invalid topBackgroundColor",
                )
            ) return@launch
            if (!putExtraIfValid(
                    intent,
                    "bottom_background_color",
                    content.bottomBackgroundColor,
                    "Invalid bottomBackgroundColor",
                )
            ) return@launch

            // A background video that cannot be resolved falls back to the background image.
            val videoUri = content.backgroundVideo?.let {
                VideoPathResolver.resolveWithCache(it, "fb_story_background_video")
            }
            val bgUri = videoUri ?: content.backgroundImage?.let {
                BitmapPathResolver.resolveWithCache(it, "fb_story_background_image")
            }
            // VIDEO is chosen when the video resolved, or when nothing resolved but a video was
            // given. For example, a video given but unresolved with an image that resolved gives
            // the image URI and IMAGE. Both unresolved gives a null URI and VIDEO. Neither given
            // gives null and IMAGE.
            val mediaType = if (videoUri != null || (bgUri == null && content.backgroundVideo != null)) ShareType.VIDEO else ShareType.IMAGE
            intent.setDataAndTypeSuspend(bgUri, mediaType)

            val stickerUri = content.stickerImage?.let {
                BitmapPathResolver.resolveWithCache(it, "fb_story_sticker")
            }
            intent.putInteractiveAssetUri(stickerUri)
            intent.putFacebookAppId()

            val start = launcher.launchSafely(intent)
            // Only a failure to start is reported here. Success is left to onActivityResult, so
            // the callback is not called twice.
            if (start is ShareResult.Failure) {
                cb.onResult(start)
            }
        }
    }

    /**
     * A null value means the colour was not supplied: nothing is added and true is returned. A
     * non-null value must pass isHexColor. Otherwise the failure is reported with invalidMessage,
     * and false tells the caller to abort.
     */
    private fun putExtraIfValid(
        intent: Intent,
        key: String,
        value: String?,
        invalidMessage: String,
    ): Boolean {
        if (value != null) {
            if (!value.isHexColor()) {
                callback()?.onResult(ShareResult.Failure(withMessage(
                    ErrorCodes.INVALID_PARAMETER,
                    invalidMessage,
                )))
                return false
            }
            intent.putExtra(key, value)
        }
        return true
    }

    companion object InternalExtras
}
