// Stand-in for the VK Android SDK (com.vk android-sdk-core/api), which is not served here: only the members the SDK calls.
package com.vk.api.sdk

import okhttp3.OkHttpClient

abstract class VKOkHttpProvider {
    interface BuilderUpdateFunction {
        fun update(builder: OkHttpClient.Builder): OkHttpClient.Builder
    }

    abstract fun getClient(): OkHttpClient

    abstract fun updateClient(f: BuilderUpdateFunction)
}
