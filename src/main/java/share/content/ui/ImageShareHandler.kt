/*
 * Resolves an ImageCollection through ShareContentResolver into an image MediaContent of path
 * strings for the base handler's share flow.
 */
package share.content.ui

import android.app.Activity
import app.media.ImageCollection
import app.media.MediaCollection
import msdk.ErrorCodes
import app.net.helpers.withCause
import app.share.media.MediaContent
import app.share3.ShareContentResolver
import app.share4.MediaType
import app.callback.Result2 as Result

/** Image share handler. Resolves an ImageCollection into a MediaContent. */
class ImageShareHandler(activity: Activity) : ContentShareHandler(activity) {

    /**
     * The cast runs outside the try, so a non-image collection throws instead of returning
     * INVALID_PARAMETER.
     */
    override suspend fun fetchContent(content: MediaCollection): Result<*> = fetchImages(content as ImageCollection)

    suspend fun fetchImages(content: ImageCollection): Result<*> {
        return try {
            // isAvailable true uses shareImage, false uses shareImages; both give a Result whose
            // success data is read as a list.
            val result =
                if (content.isAvailable()) ShareContentResolver.shareImage(content)
                else ShareContentResolver.shareImages(content)
            when (result) {
                is Result.Success<*> -> {
                    // The list is copied into a new ArrayList; a non-List payload throws here and
                    // is caught below.
                    val paths = ArrayList(result.data as List<String>)
                    Result.Success(MediaContent(MediaType.IMAGE, paths))
                }
                is Result.Failure -> result
            }
        } catch (e: Exception) {
            // Any exception from resolution or the cast becomes INVALID_PARAMETER, with the
            // exception kept as cause.
            Result.Failure(withCause(ErrorCodes.INVALID_PARAMETER, e))
        }
    }
}
