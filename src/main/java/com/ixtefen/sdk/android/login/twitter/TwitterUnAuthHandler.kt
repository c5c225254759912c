/*
 * Signs out by clearing Twitter's stored active session and always reports true, because the clear
 * call returns nothing to check.
 */
package com.ixtefen.sdk.android.login.twitter

import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler
import com.twitter.sdk.android.core.TwitterCore

internal class TwitterUnAuthHandler : LoginUnAuthHandler {

    override suspend fun unAuthorize(): Boolean {
        TwitterCore.getInstance().sessionManager.clearActiveSession()
        return true
    }
}
