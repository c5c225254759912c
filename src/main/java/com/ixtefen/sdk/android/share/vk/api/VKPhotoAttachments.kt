/*
 * Uploads one or more photo URIs to VK and turns each into a wall attachment id. A wall upload
 * server is requested once for the whole batch. Each image is then posted to it as a multipart
 * file, and the returned server, photo and hash are saved through a second API call whose id and
 * owner form the attachment string. Private parsers map each JSON response and rethrow JSON errors
 * as VK illegal-response exceptions. The URIs are written to a Parcel, and read back from it, as a
 * count followed by each URI.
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

internal class VKPhotoAttachments(private vararg val images: Uri) : VKMediaAttachments() {
    private class VKServerUploadInfo(val uploadUrl: String)

    private class VKFileUploadInfo(val server: Int, val photo: String, val hash: String)

    private class VKSaveInfo(val id: Int, val ownerId: Int) {
        /**
         * Format is photo{ownerId}_{id}; for example, ownerId 12 and id 345 give photo12_345.
         */
        val attachment: String = "photo${ownerId}_$id"
    }

    override fun getAttachmentIds(manager: VKApiManager): List<String> {
        // Fetched once before the loop, so every image in the batch goes to the same upload URL;
        // with no images this call still runs and an empty list is returned.
        val serverUploadInfo = getServerUploadInfo(manager)
        return images.map { image ->
            uploadPhoto(image, serverUploadInfo, manager)
        }
    }

    private fun getServerUploadInfo(manager: VKApiManager): VKServerUploadInfo {
        return manager.execute(
            VKMethodCall.Builder().apply {
                method("photos.getWallUploadServer")
                version(manager.config.version)
            }.build(), ServerUploadInfoParser()
        )
    }

    private fun uploadPhoto(image: Uri, serverUploadInfo: VKServerUploadInfo, manager: VKApiManager): String {
        // An exception from the upload or the save propagates out of map and aborts the batch, so
        // no partial id list is returned.
        val fileUploadInfo: VKFileUploadInfo = manager.execute(
            VKHttpPostCall.Builder()
                .url(serverUploadInfo.uploadUrl)
                .args("photo", image, "image.jpg")
                .timeout(TimeUnit.MINUTES.toMillis(5)) // 5 minutes
                .retryCount(RETRY_COUNT)
                .build(), null, FileUploadInfoParser()
        )

        // The save must follow the upload because it sends back the server, photo and hash values
        // that the upload returned.
        val saveInfo = manager.execute(
            VKMethodCall.Builder().apply {
                method("photos.saveWallPhoto")
                args("server", fileUploadInfo.server)
                args("photo", fileUploadInfo.photo)
                args("hash", fileUploadInfo.hash)
                version(manager.config.version)
            }.build(), SaveInfoParser()
        )
        return saveInfo.attachment
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count is written first so createFromParcel knows how many URIs to read back, in the
        // same order.
        val size = images.size
        dest.writeInt(size)
        for (i in 0 until size) {
            dest.writeParcelable(images[i], flags)
        }
    }

    private class ServerUploadInfoParser : VKApiJSONResponseParser<VKServerUploadInfo> {
        override fun parse(responseJson: JSONObject): VKServerUploadInfo {
            return try {
                val uploadUrl = responseJson.getJSONObject("response").getString("upload_url")
                VKServerUploadInfo(uploadUrl)
            } catch (e: JSONException) {
                throw VKApiIllegalResponseException(e)
            }
        }
    }

    private class FileUploadInfoParser : VKApiJSONResponseParser<VKFileUploadInfo> {
        override fun parse(responseJson: JSONObject): VKFileUploadInfo {
            return try {
                // Some upload responses carry the payload as a JSON string under root_response;
                // optString gives an empty string when the key is absent, and then the top-level
                // object is read directly.
                val rootResponse = responseJson.optString("root_response")
                val json = if (rootResponse.isNotEmpty()) {
                    JSONObject(rootResponse)
                } else {
                    responseJson
                }
                val server = json.getInt("server")
                val photo = json.getString("photo")
                val hash = json.getString("hash")
                VKFileUploadInfo(server, photo, hash)
            } catch (e: JSONException) {
                throw VKApiIllegalResponseException(e)
            }
        }
    }

    private class SaveInfoParser : VKApiJSONResponseParser<VKSaveInfo> {
        override fun parse(responseJson: JSONObject): VKSaveInfo {
            return try {
                // Only the first entry of the response array is used to build the attachment id.
                val jsonObject = responseJson.getJSONArray("response").getJSONObject(0)
                VKSaveInfo(jsonObject.getInt("id"), jsonObject.getInt("owner_id"))
            } catch (e: JSONException) {
                throw VKApiIllegalResponseException(e)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<VKPhotoAttachments> {
        override fun createFromParcel(parcel: Parcel): VKPhotoAttachments {
            val size: Int = parcel.readInt()
            val images = arrayOfNulls<Uri>(size)
            for (i in 0 until size) {
                images[i] = parcel.readParcelable(VKPhotoAttachments::class.java.classLoader)
            }
            // The nullable array is cast to a non-null array after the loop, relying on every slot
            // having been read.
            @Suppress("UNCHECKED_CAST")
            return VKPhotoAttachments(*(images as Array<Uri>))
        }

        override fun newArray(size: Int): Array<VKPhotoAttachments?> {
            return arrayOfNulls(size)
        }
    }
}
