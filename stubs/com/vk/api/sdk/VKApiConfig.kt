// Stand-in for the VK Android SDK (com.vk android-sdk-core/api), which is not served here: only the members the SDK calls.
// VK's hosts do not exist in this workplace: the host is the server that the setting SERVER_PROPERTY
// names (the start points it at the backend stand-in on 127.0.0.1); none is called without it.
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
    val host: String? = System.getProperty(SERVER_PROPERTY),
) {
    companion object {
        /** The system property naming the server that answers for VK, e.g. http://127.0.0.1:PORT/vk. */
        const val SERVER_PROPERTY = "vk.server"
    }
}
