/*
 * Posts tweets through a Twitter API client and returns each posted tweet's id as a Result. A
 * tweet can be text alone, text with one image sent in a single upload request, or text with a
 * video. Video goes through an init, append, finalize and status-poll sequence before the status
 * is posted. Every call whose body is needed goes through requestApi, which turns unsuccessful or
 * empty responses into thrown exceptions caught by runCatchingError. Failures reach fail, which
 * logs them and wraps the message in CommonError.SERVER_ERROR. The video steps must run in order,
 * because init supplies the media id that every later step uses.
 */
package com.ixtefen.sdk.android.share.twitter

import android.content.Context
import android.net.Uri
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.toLongOrElse
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.gson.GsonFactory
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.FileType
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.share.twitter.model.PostTweetResponse
import com.ixtefen.sdk.android.share.twitter.model.TweetContent
import com.ixtefen.sdk.android.share.twitter.model.TweetVideoMedia
import com.ixtefen.sdk.android.utils.UriUtils
import com.google.gson.annotations.SerializedName
import com.twitter.sdk.android.core.CustomTwitterApiClient
import com.twitter.sdk.android.core.TwitterApiException
import com.twitter.sdk.android.core.TwitterException
import kotlinx.coroutines.delay
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.awaitResponse
import java.io.BufferedInputStream

internal class TweetUploadManager(
    private val context: Context,
    private val client: CustomTwitterApiClient
) {

    companion object {
        /**
         * Fallback content type used when UriUtils resolves no MIME type for the image or video
         * uri.
         */
        private const val DEFAULT_MIME_TYPE = "application/octet-stream"
    }

    // region text + pic
    suspend fun uploadTweet(text: String, imageUri: Uri? = null): Result<Long> {
        // With an image uri, the image is uploaded first and the status is then posted with its
        // media id.
        return if (null != imageUri) {
            uploadMedia(text, imageUri)
        } else {
            uploadTweetStatus(text, null)
        }
    }

    /**
     * The media id is optional, so the same status call serves text-only, image and video tweets.
     */
    private suspend fun uploadTweetStatus(text: String, mediaId: String?): Result<Long> {
        val tweet = TweetContent(text, mediaId)
        val result = requestApi { client.extensionService.postTweet(tweet).awaitResponse() }
        return if (result is Result.Success) {
            success(result.data)
        } else {
            fail((result as Result.Failure).error)
        }
    }

    private suspend fun uploadMedia(text: String, imageUri: Uri): Result<Long> {
        // an unreadable uri (missing stream or read error) is reported as a failure
        val imageBytes = try {
            // The whole image is read into memory in one go, and a null stream from
            // openInputStream fails the same way as a thrown read error.
            context.contentResolver.openInputStream(imageUri)?.use {
                it.buffered().readBytes()
            }
        } catch (e: Exception) {
            null
        } ?: return fail("can not read image uri")

        val imageMimeType = UriUtils.getMimeType(imageUri, FileType.IMAGE)
        val requestFile = RequestBody.create((imageMimeType ?: DEFAULT_MIME_TYPE).toMediaTypeOrNull(), imageBytes)
        // Only mediaIdString is taken from this upload's response and passed on to the status
        // post.
        val result = requestApi { client.mediaService.upload(requestFile, null, null).awaitResponse() }
        return if (result is Result.Success) {
            uploadTweetStatus(text, result.data.mediaIdString)
        } else {
            fail((result as Result.Failure).error)
        }
    }
    // endregion

    // region text + video
    suspend fun uploadTweetWithVideo(text: String, videoUri: Uri): Result<Long> {
        // Exceptions thrown outside requestApi, such as from UriUtils or from stream reads in the
        // append loop, become a Failure here instead of escaping to the caller.
        return try {
            uploadTweetWithVideoInit(text, videoUri)
        } catch (error: Exception) {
            fail(error)
        }
    }

    private suspend fun uploadTweetWithVideoInit(text: String, videoUri: Uri): Result<Long> {
        val videoMimeType = UriUtils.getMimeType(videoUri, FileType.VIDEO) ?: DEFAULT_MIME_TYPE
        // The total size is sent with init as totalBytes, so it must be known before any bytes are
        // appended.
        val videoSize = UriUtils.getFileSize(videoUri, FileType.VIDEO)

        val mediaInit = requestApi {
            client.extensionService.init(mediaType = videoMimeType, totalBytes = videoSize.toLong())
                .awaitResponse()
        }
        return if (mediaInit is Result.Success) {
            uploadTweetWithVideoAppend(videoUri, text, mediaInit.data.mediaId, videoMimeType)
        } else {
            fail((mediaInit as Result.Failure).error)
        }
    }

    private suspend fun uploadTweetWithVideoAppend(videoUri: Uri, text: String, mediaId: Long, videoMimeType: String): Result<Long> {
        val service = client.extensionService
        // Segments are up to 5 MiB, so if each read fills the buffer, a 12 MiB video is sent as 5,
        // 5 and 2 MiB with segment indices 0, 1 and 2.
        var buf = ByteArray(1024 * 1024 * 5)
        var segmentId = 0
        // finish stays true unless an append fails, so an empty stream appends nothing and still
        // goes on to finalize.
        var finish = true
        context.contentResolver.openInputStream(videoUri).use {
            BufferedInputStream(it).use { bi ->
                while (true) {
                    val r = bi.read(buf)
                    if (r == -1) {
                        break
                    }
                    // Trim the buffer to the bytes actually read, so a short read does not send
                    // stale bytes left over from the previous segment. The full-size buffer is
                    // kept for the reads that follow.
                    val chunk = if (r < buf.size) buf.copyOf(r) else buf

                    // The media id and segment index are sent as plain-text request parts next to
                    // the binary chunk.
                    val mediaIdBody = RequestBody.create(null, mediaId.toString())
                    val mediaBody = RequestBody.create(videoMimeType.toMediaTypeOrNull(), chunk)
                    val segBody = RequestBody.create(null, segmentId.toString())
                    val append = service.append(mediaId = mediaIdBody, media = mediaBody, segmentIndex = segBody)
                        .awaitResponse()
                    // Only isSuccessful is checked, so the first failed segment stops the loop and
                    // is reported with a generic message instead of the server's error.
                    if (append.isSuccessful) {
                        segmentId += 1
                    } else {
                        finish = false
                        break
                    }
                }
            }
        }

        return if (finish) {
            uploadTweetWithVideoFinalize(text, mediaId)
        } else {
            fail("upload video failed")
        }
    }

    private suspend fun uploadTweetWithVideoFinalize(text: String, mediaId: Long): Result<Long> {
        // The finalize response carries processingInfo, which decides whether the video can be
        // posted at once or must be polled.
        val result = requestApi { client.extensionService.finalize(mediaId = mediaId).awaitResponse() }
        return if (result is Result.Success) {
            uploadTweetWithVideoStatus(text, result.data)
        } else {
            fail((result as Result.Failure).error)
        }
    }

    private suspend fun uploadTweetWithVideoStatus(text: String, videoMedia: TweetVideoMedia): Result<Long> {
        val processingInfo = videoMedia.processingInfo
        // Missing processing info or "succeeded" means the video is ready and "failed" ends the
        // upload. Any other state reports its error or waits and re-queries, recursing until a
        // terminal state is reached.
        return if (null == processingInfo || processingInfo.state == "succeeded") {
            uploadTweetStatus(text, videoMedia.mediaIdString)
        } else if (processingInfo.state == "failed") {
            fail("upload video failed")
        } else {
            val pError = processingInfo.error
            if (null != pError) {
                fail(pError.message ?: "")
            } else {
                // checkAfterSecs is given in seconds, so 5 becomes a 5000 ms delay; a null value
                // polls again at once.
                delay((processingInfo.checkAfterSecs ?: 0) * 1000)
                val processStatus = requestApi {
                    client.extensionService.checkStatus(mediaId = videoMedia.mediaId).awaitResponse()
                }
                if (processStatus is Result.Success) {
                    uploadTweetWithVideoStatus(text, processStatus.data)
                } else {
                    fail((processStatus as Result.Failure).error)
                }
            }
        }
    }
    // endregion

    // region utils
    private fun success(tweet: PostTweetResponse): Result.Success<Long> {
        // The tweet id arrives as a string and is parsed to Long, with -1 given as the fallback to
        // toLongOrElse.
        return Result.Success(tweet.id.toLongOrElse(-1))
    }

    private fun fail(cause: String): Result.Failure {
        return fail(CommonError.SERVER_ERROR.withCauseMessage(cause))
    }

    private fun fail(e: Throwable): Result.Failure {
        // For a TwitterApiException the parsed API error message is used; for other exceptions
        // only the cause's message is used, so an exception with no cause is logged and reported
        // with an empty message.
        val message = if (e is TwitterApiException) {
            e.errorMessage ?: ""
        } else {
            e.cause?.message ?: ""
        }
        Logger.e("Post Tweet failed $message")
        return Result.Failure(CommonError.SERVER_ERROR.withCauseMessage(message))
    }

    /**
     * A successful response yields its body, while a successful response with a null body throws
     * TwitterApiException. Error responses throw TwitterApiException when a Twitter API error can
     * be read. Otherwise the error body is parsed for a detail field and thrown as
     * TwitterException.
     */
    private suspend fun <T> requestApi(block: suspend () -> Response<T>): Result<T> {
        return runCatchingError {
            val response = block()
            if (response.isSuccessful) {
                response.body() ?: throw TwitterApiException(response)
            } else {
                if (null != TwitterApiException.readApiError(response)) {
                    throw TwitterApiException(response)
                } else {
                    val error = GsonFactory.gson.fromJson(response.errorBody()?.string() ?: "", ApiErrorDetail::class.java)
                    throw TwitterException(error.detail)
                }
            }
        }
    }

    /**
     * Shape of non-Twitter error bodies; detail keeps its empty default when the JSON has no
     * detail key.
     */
    private class ApiErrorDetail {
        @SerializedName("detail")
        val detail: String = ""
    }
    // endregion
}
