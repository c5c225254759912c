/*
 * Signs the user out of Facebook login when the SDK is initialized and always reports success.
 */
package com.ixtefen.sdk.android.login.facebook

import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler

internal class FacebookUnAuthHandler : LoginUnAuthHandler {
    override suspend fun unAuthorize(): Boolean {
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut()
        }
        // Returns true even when the SDK was not initialized and no logout happened.
        return true
    }
}
