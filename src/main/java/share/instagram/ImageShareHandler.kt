/*
 * Shares one image attachment to Instagram from a coroutine on the activity's lifecycle scope. It
 * checks, in order, that the app's package name is non-empty, that the attachment is valid and
 * that its URI resolves. The first check that fails reports one Failure and ends the coroutine. If
 * all pass, the URI gets a read grant and a send intent is launched; the base class's handleResult
 * reports success when that activity returns.
 */
package share.instagram

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import app.callback.Result2
import app.net.helpers.launchForResult
import app.net.helpers.withMessage
import app.share.Attachment
import app.timeout.ShareLogger
import app.intents.HashtagFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.lifecycle.getLifecycleScope
import media.paths.BitmapPathResolver
import msdk.ErrorCodes

/**
 * Handler for sharing images to Instagram.
 */
class ImageShareHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : ActivityShareHandler(activity, activityResultCaller) {

    /**
     * The cast is unchecked, so any MediaItem that is not an Attachment throws ClassCastException
     * here, before any callback runs.
     */
    override fun share(content: app.share.MediaItem) {
        shareImage(content as Attachment)
    }

    fun shareImage(content: Attachment) {
        // With Main.immediate the body starts at once when the caller is already on the main
        // thread, rather than being posted for later.
        getLifecycleScope(activity).launch(Dispatchers.Main.immediate) {
            val packageName = ShareLogger.packageFor(-5)
            // An empty package name is treated as the app not being installed.
            if (packageName.isEmpty()) {
                onResult?.onResult(Result2.Failure(withMessage(ErrorCodes.APP_NOT_INSTALLED, null)))
                return@launch
            }

            if (content.isInvalid()) {
                onResult?.onResult(Result2.Failure(withMessage(ErrorCodes.INVALID_PARAMETER, null)))
                return@launch
            }

            // A null URI means the attachment could not be turned into a shareable content URI,
            // and it is reported as an invalid parameter.
            val imageUri = BitmapPathResolver.resolveWithCache(content, "ig_share_image")

            if (imageUri == null) {
                onResult?.onResult(Result2.Failure(withMessage(ErrorCodes.INVALID_PARAMETER, null)))
                return@launch
            }

            // The read grant is made before launch so the receiving app can open the content URI.
            activity.grantUriPermission(
                "com.instagram.android",
                imageUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )

            val intent = HashtagFactory.createImageIntent(imageUri).apply {
                setPackage(packageName)
                addSourceApplication()
            }

            // Only a launch Failure is passed on here; any other outcome is left for handleResult
            // to report.
            when (val result = launcher.launchForResult(intent)) {
                is Result2.Failure -> onResult?.onResult(result)
                else -> {}
            }
        }
    }
}
