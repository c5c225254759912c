/*
 * Shares one image with another app through the launcher inherited from ResultLauncherHandler. In
 * a main-thread coroutine, three checks run in order: the target package name must be non-empty,
 * the image must pass isInvalid, and a URI must be obtainable. The first check that fails reports
 * a Failure and stops the flow. The intent is then built, given its MIME type, pinned to the
 * package, optionally given text, and launched. A successful launch reports nothing here; the
 * later ActivityResult goes to handleResult.
 */
package share

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import app.callback.Result2
import app.lifecycle.getLifecycleScope
import app.net.helpers.launchIntent
import app.net.helpers.setTypeSuspend
import app.net.helpers.withMessage
import app.share.MediaItem
import app.timeout.ShareLogger
import app.intents.HashtagFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.model.fullContent
import com.ixtefen.sdk.android.share.model.isInvalid
import com.ixtefen.sdk.android.share.telegram.model.TelegramShareImageContent as ImageContent
import msdk.ErrorCodes
import msdk.ShareType

class ImageShareHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : ResultLauncherHandler(activity, activityResultCaller) {

    override fun handleLaunch(content: MediaItem) {
        // The cast is unchecked, so any other MediaItem subtype throws ClassCastException.
        shareImage(content as ImageContent)
    }

    fun shareImage(content: ImageContent) {
        // A coroutine is needed because setTypeSuspend suspends.
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            val app = ShareLogger.resolvePackage(-4)
            if (app.isEmpty()) {
                callback?.onResult(Result2.Failure(withMessage(ErrorCodes.APP_NOT_INSTALLED, null)))
                return@launch
            }

            if (content.image.isInvalid()) {
                callback?.onResult(Result2.Failure(withMessage(ErrorCodes.INVALID_PARAMETER, null)))
                return@launch
            }

            val uri = content.image.getImageUri("telegram_share_image")
            if (uri == null) {
                callback?.onResult(Result2.Failure(withMessage(ErrorCodes.INVALID_PARAMETER, null)))
                return@launch
            }

            val intent = HashtagFactory.createImageIntent(uri)
            intent.setTypeSuspend(uri, ShareType.IMAGE)
            intent.setPackage(app)

            // Text is attached only if at least one of content, link or hashtags is non-empty. If
            // all three are empty, EXTRA_TEXT is left out.
            content.text?.let {
                if (it.content.isNotEmpty() || it.link.isNotEmpty() || it.hashtags.isNotEmpty()) {
                    intent.putExtra(Intent.EXTRA_TEXT, it.fullContent())
                }
            }

            // Only a launch failure is reported here.
            val result = launcher.launchIntent(intent)
            if (result is Result2.Failure) {
                callback?.onResult(result)
            }
        }
    }

}
