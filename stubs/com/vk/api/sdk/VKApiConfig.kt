// Stand-in for the VK Android SDK (com.vk android-sdk-core/api), which is not served here: only the members the SDK calls.
package com.vk.api.sdk

import android.content.Context

interface VKApiValidationHandler

class VKDefaultValidationHandler(val context: Context) : VKApiValidationHandler

data class VKApiConfig(
    val context: Context,
    val appId: Int,
    val validationHandler: VKApiValidationHandler?,
    val okHttpProvider: VKOkHttpProvider,
    val version: String = "5.131",
    val host: String = "api.vk.com",
)
