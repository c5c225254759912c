/*
 * Publishes a wall post through wall.post. Any media attachments are uploaded first, and their ids
 * are joined with an optional link into one comma-separated attachments argument. The post id from
 * the response is returned.
 */
package com.ixtefen.sdk.android.share.vk.api

import com.vk.api.sdk.VKApiJSONResponseParser
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKMethodCall
import com.vk.api.sdk.exceptions.VKApiException
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.api.sdk.internal.ApiCommand
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

internal class VKWallPostCommand(
    private val message: String,
    private val attachments: VKMediaAttachments? = null,
    private val link: String? = null,
    private val ownerId: Int = 0,
    private val friendsOnly: Boolean = false,
    private val fromGroup: Boolean = false
) : ApiCommand<Int>() {

    @Throws(VKApiException::class, IOException::class, InterruptedException::class)
    override fun onExecute(manager: VKApiManager): Int {
        val builder = VKMethodCall.Builder().apply {
            method("wall.post")
            args("message", message)
            // Boolean flags are sent as 1 or 0.
            args("friends_only", if (friendsOnly) 1 else 0)
            args("from_group", if (fromGroup) 1 else 0)
            version(manager.config.version)
        }
        // A zero ownerId leaves owner_id out of the call.
        if (ownerId != 0) {
            builder.args("owner_id", ownerId)
        }
        // Uploads run synchronously inside onExecute, before the post call; with no attachments
        // this is an empty list.
        val attachmentIds = attachments?.getAttachmentIds(manager).orEmpty()
        // The link goes last, so ids photo1_2 and video3_4 plus link L give photo1_2,video3_4,L;
        // with neither, an empty string is still sent.
        builder.args(
            "attachments",
            (if (link != null) {
                attachmentIds + link
            } else {
                attachmentIds
            }).joinToString(separator = ",")
        )
        return manager.execute(builder.build(), ResponseApiParser())
    }

    private class ResponseApiParser : VKApiJSONResponseParser<Int> {
        @Throws(VKApiIllegalResponseException::class)
        override fun parse(responseJson: JSONObject): Int {
            return try {
                // A response object lacking post_id throws JSONException, rethrown as an
                // illegal-response error.
                responseJson.getJSONObject("response").getInt("post_id")
            } catch (e: JSONException) {
                throw VKApiIllegalResponseException(e)
            }
        }
    }
}
