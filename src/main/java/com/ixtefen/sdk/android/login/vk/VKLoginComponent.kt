/*
 * Plugs VK login into the SDK's login components, for platform type 5 only. initializeLazily
 * initializes the VK SDK with the SDK's application. It then builds one VKApiConfig with a custom
 * OkHttp provider, sets it as VK's config and also passes it to VKInjector.setApiManager. The
 * handler builders ignore their platformType and activityResultCaller arguments.
 */
package com.ixtefen.sdk.android.login.vk

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.login.LoginComponent
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler
import com.ixtefen.sdk.android.login.vk.api.VKCustomOkHttpProvider
import com.vk.api.sdk.VK
import com.vk.api.sdk.VKApiConfig
import com.vk.api.sdk.VKDefaultValidationHandler
import com.vk.api.sdk.VKInjector

class VKLoginComponent : LoginComponent() {

    override val supportPlatformTypes = intArrayOf(5)

    override fun initializeLazily() {
        val application = MSDK.application
        VK.initialize(application)

        val vkApiConfig = VKApiConfig(
            context = application,
            appId = VK.getAppId(application),
            okHttpProvider = VKCustomOkHttpProvider(),
            validationHandler = VKDefaultValidationHandler(application)
        )
        VK.setConfig(vkApiConfig)
        customizeApiManager(vkApiConfig)
    }

    private fun customizeApiManager(vkApiConfig: VKApiConfig) {
        VKInjector.setApiManager(vkApiConfig)
    }

    override fun buildAuthHandler(
        platformType: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): LoginAuthHandler = VKAuthHandler(activity)

    override fun buildUnAuthHandler(
        platformType: Int,
        activity: Activity
    ): LoginUnAuthHandler = VKUnAuthHandler()
}
