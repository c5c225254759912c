/*
 * Logs out of the VK SDK; unAuthorize always returns true and has no failure path.
 */
package com.ixtefen.sdk.android.login.vk

import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler
import com.vk.api.sdk.VK

class VKUnAuthHandler : LoginUnAuthHandler {

    override suspend fun unAuthorize(): Boolean {
        VK.logout()
        return true
    }
}
