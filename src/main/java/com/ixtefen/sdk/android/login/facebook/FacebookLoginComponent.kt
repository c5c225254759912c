package com.ixtefen.sdk.android.login.facebook

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import app.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.login.LoginComponent
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.handler.LoginTokenHandler
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler

internal class FacebookLoginComponent : LoginComponent() {
    /**
     * Login type 3 is routed to this component.
     */
    override val supportPlatformTypes = intArrayOf(3)

    override fun buildAuthHandler(
        platformType: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
    ): LoginAuthHandler = FacebookAuthHandler(activity, activityResultCaller)

    override fun buildUnAuthHandler(platformType: Int, activity: Activity): LoginUnAuthHandler = FacebookUnAuthHandler()

    override fun buildTokenHandler(platformType: Int, activity: Activity): LoginTokenHandler = FacebookTokenHandler(activity.lifecycleScope)
}
