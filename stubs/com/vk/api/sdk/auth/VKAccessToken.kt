// Stand-in for the VK Android SDK (com.vk android-sdk-core/api), which is not served here: only the members the SDK calls.
package com.vk.api.sdk.auth

import com.vk.dto.common.id.UserId

class VKAccessToken(val userId: UserId, val accessToken: String, val secret: String?)
