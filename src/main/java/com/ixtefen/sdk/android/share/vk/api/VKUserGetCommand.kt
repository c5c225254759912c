/*
 * Fetches the profile of the current VK user. It builds a users.get call for the id returned by
 * VK.getUserId(), asks for avatar, screen name, first name and last name at the manager's API
 * version, and parses the first element of the response array into a VKUser. JSON shape errors are
 * rethrown as VK illegal-response exceptions.
 */
package com.ixtefen.sdk.android.share.vk.api

import com.ixtefen.sdk.android.share.vk.model.VKUser
import com.vk.api.sdk.VK
import com.vk.api.sdk.VKApiJSONResponseParser
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKMethodCall
import com.vk.api.sdk.exceptions.VKApiException
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.api.sdk.internal.ApiCommand
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

internal class VKUserGetCommand : ApiCommand<VKUser>() {
    @Throws(VKApiException::class, IOException::class, InterruptedException::class)
    override fun onExecute(manager: VKApiManager): VKUser {
        val args = VKMethodCall.Builder().apply {
            method("users.get")
            args("user_ids", VK.getUserId().value)
            args(
                "fields",
                "photo_100,screen_name,first_name,last_name"
            )
            version(manager.config.version)
        }.build()
        return manager.execute(args, ResponseApiParser())
    }

    private class ResponseApiParser : VKApiJSONResponseParser<VKUser> {
        @Throws(VKApiIllegalResponseException::class)
        override fun parse(responseJson: JSONObject): VKUser {
            return try {
                // Only the first user is read; all four fields are required, and a missing one
                // throws JSONException, rethrown below.
                val user = responseJson.getJSONArray("response").getJSONObject(0)
                VKUser(
                    user.getString("photo_100"),
                    user.getString("first_name"),
                    user.getString("last_name"),
                    user.getString("screen_name")
                )
            } catch (e: JSONException) {
                throw VKApiIllegalResponseException(e)
            }
        }
    }
}
