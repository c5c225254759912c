// Stand-in for the VK Android SDK (com.vk android-sdk-core/api), which is not served here: only the members the SDK calls.
package com.vk.api.sdk

import org.json.JSONObject

interface VKApiJSONResponseParser<T> {
    fun parse(responseJson: JSONObject): T
}
