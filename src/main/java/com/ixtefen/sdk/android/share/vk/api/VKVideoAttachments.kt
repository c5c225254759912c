/*
 * Uploads video URIs to VK and turns each into a video attachment id. Unlike the photo flow, a
 * fresh video.save call is made for every video to obtain its upload URL. The response to the
 * multipart upload already holds the video and owner ids, so no separate save call follows.
 * Parsers map the JSON and rethrow JSON errors as VK illegal-response exceptions. The URIs pass
 * through a Parcel as a count followed by each URI in order.
 */
package com.ixtefen.sdk.android.share.vk.api

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.vk.api.sdk.VKApiJSONResponseParser
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKHttpPostCall
import com.vk.api.sdk.VKMethodCall
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

internal class VKVideoAttachments(private vararg val videoUris: Uri) : VKMediaAttachments() {
    private class VKServerVideoUploadInfo(val uploadUrl: String)

    private class VKVideoUploadResultInfo(val videoId: Long, val ownerId: Long) {
        /**
         * Format is video{ownerId}_{videoId}; for example, ownerId 7 and videoId 89 give
         * video7_89.
         */
        val attachment: String = "video${ownerId}_$videoId"
    }

    override fun getAttachmentIds(manager: VKApiManager): List<String> {
        // Each video gets its own upload server
        return videoUris.map { videoUri ->
            uploadVideo(videoUri, getServerUploadInfo(manager), manager)
        }
    }

    /**
     * Calls video.save with only the API version and reads nothing but upload_url from the
     * response object.
     */
    private fun getServerUploadInfo(manager: VKApiManager): VKServerVideoUploadInfo {
        val args = VKMethodCall.Builder().apply {
            method("video.save")
            version(manager.config.version)
        }.build()
        return manager.execute(args, ServerUploadInfoParser())
    }

    private fun uploadVideo(videoUri: Uri, serverUploadInfo: VKServerVideoUploadInfo, manager: VKApiManager): String {
        // Sent with a five-minute timeout and the shared retry count; an exception here stops the
        // videos that follow.
        val uploadResult = manager.execute(
            VKHttpPostCall.Builder()
                .url(serverUploadInfo.uploadUrl)
                .args("video_file", videoUri, "video.mp4")
                .timeout(TimeUnit.MINUTES.toMillis(5))
                .retryCount(RETRY_COUNT)
                .build(), null, FileUploadInfoParser()
        )
        return uploadResult.attachment
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The count is written before the URIs so the creator can size its array and read them back in
     * order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val size = videoUris.size
        dest.writeInt(size)
        for (i in 0 until size) {
            dest.writeParcelable(videoUris[i], flags)
        }
    }

    private class ServerUploadInfoParser : VKApiJSONResponseParser<VKServerVideoUploadInfo> {
        override fun parse(responseJson: JSONObject): VKServerVideoUploadInfo {
            return try {
                val uploadUrl = responseJson.getJSONObject("response").getString("upload_url")
                VKServerVideoUploadInfo(uploadUrl)
            } catch (e: JSONException) {
                throw VKApiIllegalResponseException(e)
            }
        }
    }

    private class FileUploadInfoParser : VKApiJSONResponseParser<VKVideoUploadResultInfo> {
        override fun parse(responseJson: JSONObject): VKVideoUploadResultInfo {
            return try {
                // Both ids are read as Long from the top level of the upload response, not from a
                // response wrapper.
                VKVideoUploadResultInfo(responseJson.getLong("video_id"), responseJson.getLong("owner_id"))
            } catch (e: JSONException) {
                throw VKApiIllegalResponseException(e)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<VKVideoAttachments> {
        override fun createFromParcel(parcel: Parcel): VKVideoAttachments {
            val size: Int = parcel.readInt()
            val uris = arrayOfNulls<Uri>(size)
            for (i in 0 until size) {
                uris[i] = parcel.readParcelable(VKVideoAttachments::class.java.classLoader)
            }
            // The array is cast to non-null after the loop, relying on every slot having been
            // filled.
            @Suppress("UNCHECKED_CAST")
            return VKVideoAttachments(*(uris as Array<Uri>))
        }

        override fun newArray(size: Int): Array<VKVideoAttachments?> {
            return arrayOfNulls(size)
        }
    }
}
