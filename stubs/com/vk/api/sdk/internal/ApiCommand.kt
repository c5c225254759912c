// Stand-in for the VK Android SDK (com.vk android-sdk-core/api), which is not served here: only the members the SDK calls.
package com.vk.api.sdk.internal

import com.vk.api.sdk.VKApiManager

abstract class ApiCommand<Response> {
    fun execute(manager: VKApiManager): Response = onExecute(manager)

    protected abstract fun onExecute(manager: VKApiManager): Response
}
