/*
 * Shares to Instagram Stories with a background video or image, an optional sticker, and optional
 * top and bottom colors. Inside a lifecycle-scoped coroutine it first checks that the app is
 * present and that any given colors are hex. Each failed check sends one Failure and stops. It
 * then builds an ADD_TO_STORY intent and resolves the background and sticker URIs while filling it
 * in. Media that is missing or cannot be resolved does not fail the share; it only leaves that
 * part of the intent unset.
 */
package share.instagram

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import app.callback.Result2
import app.net.helpers.isHexColor
import app.net.helpers.launchForResult
import app.net.helpers.putUriExtra
import app.net.helpers.setDataAndTypeSuspend
import app.net.helpers.withMessage
import app.timeout.ShareLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.exts.getVideoUri
import msdk.ErrorCodes
import msdk.ShareType
import com.ixtefen.sdk.android.share.instagram.model.InstagramShareStoryContent as StoryContent

/**
 * Handler for sharing to Instagram Stories.
 *
 * Uses ActivityResultCaller with FileChooserContract.
 */
class StoryShareHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : ActivityShareHandler(activity, activityResultCaller) {

    /**
     * The cast is unchecked, so any other MediaItem type throws ClassCastException.
     */
    override fun share(content: app.share.MediaItem) {
        shareStory(content as StoryContent)
    }

    companion object {
        /**
         * This is the extra key under which the resolved sticker image URI is stored.
         */
        private const val STICKER_URI_KEY = "interactive_asset_uri"
    }

    /**
     * The sticker is added only if its image URI resolves; otherwise it is dropped without any
     * error. The colors are copied as given, because shareStory has already checked that they are
     * hex.
     */
    private suspend fun populateStoryIntent(intent: Intent, content: StoryContent) {
        content.sticker?.let { sticker ->
            sticker.getImageUri("ig_share_sticker")?.let { uri ->
                intent.putUriExtra(STICKER_URI_KEY, uri)
            }
        }
        content.topBackgroundColor?.let { intent.putExtra("top_background_color", it) }
        content.bottomBackgroundColor?.let { intent.putExtra("bottom_background_color", it) }
    }

    fun shareStory(content: StoryContent) {
        getLifecycleScope(activity).launch(Dispatchers.Main.immediate) {
            val packageName = ShareLogger.packageFor(-5)
            if (packageName.isEmpty()) {
                onResult?.onResult(Result2.Failure(withMessage(ErrorCodes.APP_NOT_INSTALLED, null)))
                return@launch
            }

            // Colors are checked before any media is resolved, so a bad color fails without any
            // file work. A null color skips its check and is simply left out of the intent.
            content.topBackgroundColor?.let {
                if (!it.isHexColor) {
                    onResult?.onResult(Result2.Failure(withMessage(ErrorCodes.INVALID_PARAMETER, "Invalid topBackgroundColor")))
                    return@launch
                }
            }

            content.bottomBackgroundColor?.let {
                if (!it.isHexColor) {
                    onResult?.onResult(Result2.Failure(withMessage(ErrorCodes.INVALID_PARAMETER, "Invalid bottomBackgroundColor")))
                    return@launch
                }
            }

            val intent = Intent("com.instagram.share.ADD_TO_STORY").apply {
                setPackage(packageName)
                // The background image is used when there is no video or the video could not be resolved
                val videoUri: Uri? = content.backgroundVideo
                    ?.getVideoUri("ig_share_background_video")
                val backgroundUri: Uri? = videoUri
                    ?: content.backgroundImage
                        ?.getImageUri("ig_share_background_image")
                // VIDEO when the background video resolved, or when a video was given and nothing
                // resolved; IMAGE otherwise, including when no background is given at all.
                val mediaType = when {
                    // Example: a video that fails to resolve, plus an image that resolves, gives
                    // the image URI typed IMAGE. The same video with no image gives a null URI
                    // typed VIDEO. With no background at all, the result is a null URI typed
                    // IMAGE.
                    videoUri != null || (backgroundUri == null && content.backgroundVideo != null) -> ShareType.VIDEO
                    else -> ShareType.IMAGE
                }
                // This runs before populateStoryIntent, so the data and type are set before the
                // extras. backgroundUri can still be null here when no background resolved.
                setDataAndTypeSuspend(backgroundUri, mediaType)
                populateStoryIntent(this, content)
                addSourceApplication()
            }

            // Only a launch Failure is passed on; success is reported later by handleResult.
            when (val result = launcher.launchForResult(intent)) {
                is Result2.Failure -> onResult?.onResult(result)
                else -> {}
            }
        }
    }
}
