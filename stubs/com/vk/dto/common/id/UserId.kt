// Stand-in for the VK Android SDK (com.vk android-sdk-core/api), which is not served here: only the members the SDK calls.
package com.vk.dto.common.id

data class UserId(val value: Long)
