/*
 * Shares one image attachment through the system share sheet, from a coroutine tied to the
 * activity's lifecycle. The attachment is checked, turned into a URI by a cached resolver, wrapped
 * in a send intent and then in the base class's chooser, and launched through the shared result
 * launcher. Empty input or an unresolved URI ends in an INVALID_PARAMETER failure on the callback.
 * A launch failure is passed on as it is, while success comes only from the launcher's result
 * callback in the base class.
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
import app.share.Attachment
import app.share.MediaItem
import media.paths.BitmapPathResolver
import msdk.ErrorCodes
import msdk.ShareType
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import androidx.activity.result.ActivityResultCaller

class ImageShareLauncher(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : BaseShareLauncher(activity, activityResultCaller) {

    override fun shareContent(content: MediaItem) {
        // The cast throws ClassCastException if any item other than an Attachment arrives.
        shareImage(content as Attachment)
    }

    /**
     * Shares image content by resolving the image URI and launching the share sheet.
     */
    fun shareImage(content: Attachment) {
        // Main.immediate runs the body without re-dispatching when the caller is already on the
        // main thread, so the empty check runs before this call returns.
        getLifecycleScope(activity).launch(Dispatchers.Main.immediate) {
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

        // A null URI means no shareable location could be produced, and it is reported the same
        // way as empty input.
        val uri = BitmapPathResolver.resolveWithCache(content, "image_share")
        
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

        val intent = HashtagFactory.createImageIntent(uri)
        // The raw-URI ClipData carries the image so that the read grant set below reaches the
        // receiving app.
        intent.clipData = ClipData.newRawUri(null, uri)
        intent.setTypeSuspend(uri, ShareType.IMAGE)
        // Plain assignment replaces any flags the factory set, leaving only the read grant.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        
        val chooser = createChooserIntent(intent)

        // This suspends until the launch outcome is known, and only a Failure is handled here.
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
