// Stand-in for the VK Android SDK (com.vk android-sdk-core/api), which is not served here: only the members the SDK calls.
package com.vk.api.sdk

/** Installs the API manager that VK.executeSync runs commands with. */
object VKInjector {
    @JvmStatic
    fun setApiManager(config: VKApiConfig) {
        VK.setApiManager(VKApiManager(config))
    }
}
