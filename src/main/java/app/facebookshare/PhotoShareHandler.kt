package app.facebookshare

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import app.callback.Result2
import app.device.ImageDataLoader
import app.lifecycle.asLifecycleOwner
import msdk.ErrorCodes
import app.net.helpers.withMessage
import app.share.MediaItem
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import contract.VideoPickerContract
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import media.paths.resolveWithCache
import sharecontent.PhotoShareContent

/**
 * Facebook share handler for photo content.
 *
 * Flow:
 * 1. [onContentReady] called with the photo content
 * 2. Each photo source is resolved to a URI and loaded as a bitmap
 * 3. Loaded photos are shared through the Facebook share dialog
 *
 * Photo loading:
 * - Uses [ImageDataLoader] for bitmap loading
 * - Failed photos are silently skipped
 */
internal class PhotoShareHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : FacebookShareBase(activity, activityResultCaller) {

    /** Launcher for showing Facebook share dialog */
    private val launcher: ActivityResultLauncher<Any> = createVideoLauncher()

    /**
     * Called when photos are ready to share.
     */
    override fun onContentReady(content: MediaItem) {
        // The cast throws ClassCastException if the content is not a PhotoShareContent.
        sharePhoto(content as PhotoShareContent)
    }

    /**
     * Load photos and shares with Facebook.
     * Loads each photo, creates SharePhoto objects, and launches share dialog.
     * Skips photos that fail to load.
     */
    private fun sharePhoto(content: PhotoShareContent) {
        // With no callback registered, nothing is loaded or shown.
        val cb = callback() ?: return
        if (!VideoPickerContract.canShow(SharePhotoContent::class.java)) {
            cb.onResult(Result2.Failure(ErrorCodes.UNSUPPORTED_OPERATION.withMessage(null)))
            return
        }
        // Main.immediate runs the block at once when already on the main thread. lifecycleScope
        // cancels it when the lifecycle is destroyed.
        activity.asLifecycleOwner().lifecycleScope.launch(Dispatchers.Main.immediate) {
            // Each index gets its own cache name, e.g. facebook_share_image0,
            // facebook_share_image1. Sources that fail to resolve or load are dropped, and the
            // rest keep their order.
            val photos = content.sources.mapIndexedNotNull { index, photo ->
                val uri: Uri? = photo.resolveWithCache("facebook_share_image$index")
                uri?.let { ImageDataLoader.loadThumbnail(it)?.let { bitmap ->
                    SharePhoto.Builder().setBitmap(bitmap).build() } }
            }
            // INVALID_PARAMETER is reported only when every photo failed.
            if (photos.isEmpty()) {
                cb.onResult(Result2.Failure(ErrorCodes.INVALID_PARAMETER.withMessage(null)))
                return@launch
            }
            val shareContent = SharePhotoContent.Builder()
                .addPhotos(photos)
                .setShareHashtag(buildHashtag(content.hashtag))
                .build()
            launcher.launch(shareContent)
        }
    }
}
