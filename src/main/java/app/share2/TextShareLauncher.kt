/*
 * Shares text through the system share sheet, optionally with a title and a preview image. The
 * text is checked for emptiness, then a send intent is built and given the title extra and the
 * preview ClipData. The intent is wrapped in the base class's chooser and launched through the
 * shared launcher. Empty text or a failed launch reaches the callback as a Failure, and success is
 * reported only by the base class's launcher callback.
 */
package app.share2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.intents.HashtagFactory
import app.callback.Result2
import app.lifecycle.getLifecycleScope
import app.net.helpers.DestroyWatcher
import app.net.helpers.withMessage
import app.share.MediaItem
import app.share.SharePreview
import media.paths.BitmapPathResolver
import msdk.ErrorCodes
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import androidx.activity.result.ActivityResultCaller

class TextShareLauncher(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : BaseShareLauncher(activity, activityResultCaller) {

    override fun shareContent(content: MediaItem) {
        // The cast throws ClassCastException if any item other than a SharePreview arrives.
        shareText(content as SharePreview)
    }

    fun shareText(content: SharePreview) {
        getLifecycleScope(activity).launch(Dispatchers.Main.immediate) {
        if (content.sharingContent.isEmpty()) {
            callback?.onResult(
                Result2.Failure(
                    withMessage(
                        ErrorCodes.INVALID_PARAMETER, null
                    )
                )
            )
            return@launch
        }

        val intent = HashtagFactory.createTextIntent(content.sharingContent)
        // The read grant applies to the preview URI that attachPreviewImage may put into ClipData.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        
        // A preview image is attached only when a title is present, so with an empty title any
        // previewImage is ignored.
        if (content.previewTitle.isNotEmpty()) {
            intent.putExtra(Intent.EXTRA_TITLE, content.previewTitle)
            attachPreviewImage(intent, content)
        }
        
        val chooser = createChooserIntent(intent)

        // This suspends until the launch outcome is known, and only a Failure is forwarded here.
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

    /**
     * Puts the resolved preview image into the intent's ClipData. A null or empty image, or one
     * that can't be resolved, leaves the intent unchanged, and the share goes ahead without a
     * preview and without any error.
     */
    private suspend fun attachPreviewImage(intent: Intent, content: SharePreview) {
        content.previewImage?.let { imageContent ->
            if (!imageContent.isEmpty()) {
                val uri = BitmapPathResolver.resolveWithCache(
                    imageContent,
                    "share_text_preview_image",
                ) ?: return
                intent.clipData = ClipData.newRawUri(null, uri)
            }
        }
    }
}
