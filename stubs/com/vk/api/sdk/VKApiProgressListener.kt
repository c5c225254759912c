// Stand-in for the VK Android SDK (com.vk android-sdk-core/api), which is not served here: only the members the SDK calls.
package com.vk.api.sdk

interface VKApiProgressListener {
    fun onProgress(progress: Int, total: Int)
}
