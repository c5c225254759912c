package app.facebookshare

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.callback.Result2
import app.lifecycle.asLifecycleOwner
import msdk.ErrorCodes
import msdk.ShareType
import app.net.helpers.launchWith
import app.net.helpers.setDataAndTypeSuspend
import app.net.helpers.withMessage
import app.share.MediaItem
import app.timeout.ShareLogger
import handler.BaseShareHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import media.paths.resolveVideoWithCache
import media.paths.resolveWithCache
import share.intent.putFacebookAppId
import share.intent.putInteractiveAssetUri
import sharecontent.VideoShareContent

/**
 * Facebook share handler for video content.
 *
 * Uses the Facebook Reels share intent (not the general Share Dialog).
 *
 * Flow:
 * 1. [prepareShare] called with VideoShareContent
 * 2. Video source is resolved to a URI
 * 3. Intent is built with video data and optional sticker
 * 4. Facebook Reels activity is launched
 */
internal class VideoShareHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : BaseShareHandler(activity), ActivityResultCallback<ActivityResult> {

    /** Launcher for Facebook Reels share activity */
    private val launcher: ActivityResultLauncher<Intent> = activityResultCaller.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),this)

    /**
     * Called when the Facebook Reels activity returns.
     * Always reports success.
     */
    override fun onActivityResult(result: ActivityResult) {
        // The result code and data are ignored. Any return from the Reels activity, including
        // RESULT_CANCELED, counts as success.
        val cb = callback() ?: return
        cb.onResult(Result2.getSuccess())
    }

    companion object {
        private const val INTENT_NAME = "com.facebook.reels.SHARE_TO_REEL"
    }

    override fun prepareShare(content: MediaItem) {
        // The cast throws ClassCastException for content that is not a VideoShareContent.
        shareVideo(content as VideoShareContent)
    }

    /**
     * Share video as Facebook Reel.
     *
     * Steps:
     * 1. Check [ShareLogger] before going on
     * 2. Get video URI from the video source
     * 3. Create Intent with video data and optional sticker
     * 4. Launch Facebook Reels activity
     */
    fun shareVideo(content: VideoShareContent) {
        val cb = callback() ?: return
        // The share goes on only when ShareLogger reports DEBUG as loggable. Otherwise it fails
        // with APP_NOT_INSTALLED before anything is resolved.
        if (!ShareLogger.isLoggable(Log.DEBUG)) {
            cb.onResult(Result2.Failure(ErrorCodes.APP_NOT_INSTALLED.withMessage(null)))
            return
        }
        activity.asLifecycleOwner().lifecycleScope.launch(Dispatchers.Main.immediate) {
            val videoUri: Uri? = content.video.resolveVideoWithCache("fb_reels_video")
            // A video that cannot be resolved fails with INVALID_PARAMETER, and no intent is
            // built.
            if (videoUri == null) {
                cb.onResult(Result2.Failure(ErrorCodes.INVALID_PARAMETER.withMessage(null)))
                return@launch
            }
            val intent = Intent(INTENT_NAME).apply {
                putFacebookAppId()
                setDataAndTypeSuspend(videoUri, ShareType.VIDEO)
                // The sticker is optional. A null sticker, or one that fails to resolve, passes
                // null to putInteractiveAssetUri.
                val stickerUri = content.sticker?.resolveWithCache("fb_reels_sticker")
                putInteractiveAssetUri(stickerUri)
            }
            // Only a failed launch is reported here. Success is reported later from
            // onActivityResult, which avoids a second report.
            val finalResult = launcher.launchWith(intent)
            if (finalResult is Result2.Failure) {
                cb.onResult(finalResult)
            }
        }
    }
}
