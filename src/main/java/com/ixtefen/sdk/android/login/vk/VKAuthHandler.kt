/*
 * Connects VK login to the SDK's third-party auth handler. authorize installs a callback on a
 * VKAuthManager and then starts login. A successful VK access token is passed to exchangeToken,
 * which calls VKLoginApi, while a failure goes straight to the handler's callback.
 * onRestoreSavedInstanceState sets up the same result path again after the activity is recreated,
 * and unAuthorize delegates to VKUnAuthHandler.
 */
package com.ixtefen.sdk.android.login.vk

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.handler.ThirdPartyAuthHandler
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.vk.api.VKLoginApi
import com.vk.api.sdk.auth.VKAccessToken

class VKAuthHandler(activity: Activity) : ThirdPartyAuthHandler(activity) {

    private val vkAuthManager = VKAuthManager(activity)

    override val platformType: Int = 5

    override fun authorize(loginParams: LoginParams) {
        // The callback is set before login because VKAuthManager reports registration errors and
        // VK results only through this field.
        vkAuthManager.callback = Callback {
            onLoggedIn(it)
        }
        vkAuthManager.login(loginParams)
    }

    private fun onLoggedIn(result: Result<VKAccessToken>) {
        when (result) {
            is Result.Success ->
                exchangeToken(result.data.accessToken) { token, flag, scenario ->
                    VKLoginApi.exchangeVKToken(token, flag, scenario.value)
                }

            is Result.Failure -> callback?.onResult(result)
        }
    }

    override suspend fun unAuthorize(): Boolean {
        return VKUnAuthHandler().unAuthorize()
    }

    override fun onRestoreSavedInstanceState() {
        vkAuthManager.onRestoreSavedInstanceState { onLoggedIn(it) }
    }
}
