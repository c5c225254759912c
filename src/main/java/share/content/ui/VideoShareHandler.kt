/*
 * Resolves a VideoCollection through ShareContentResolver into a video MediaContent of path
 * strings for the base handler's share flow.
 */
package share.content.ui

import android.app.Activity
import app.media.MediaCollection
import app.media.VideoCollection
import msdk.ErrorCodes
import app.net.helpers.withCause
import app.share.media.MediaContent
import app.share3.ShareContentResolver
import app.share4.MediaType
import app.callback.Result2 as Result

/** Video share handler. Resolves a VideoCollection into a MediaContent. */
class VideoShareHandler(activity: Activity) : ContentShareHandler(activity) {

    /**
     * The cast runs outside the try, so a non-video collection throws instead of returning
     * INVALID_PARAMETER.
     */
    override suspend fun fetchContent(content: MediaCollection): Result<*> = fetchVideos(content as VideoCollection)

    suspend fun fetchVideos(content: VideoCollection): Result<*> {
        return try {
            // isAvailable true uses shareVideo, false uses shareVideos; both give a Result whose
            // success data is read as a list.
            val result =
                if (content.isAvailable()) ShareContentResolver.shareVideo(content)
                else ShareContentResolver.shareVideos(content)
            when (result) {
                is Result.Success<*> -> {
                    // The list is copied into a new ArrayList; a non-List payload throws here and
                    // is caught below.
                    val paths = ArrayList(result.data as List<String>)
                    Result.Success(MediaContent(MediaType.VIDEO, paths))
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
