package com.ixtefen.sdk.android.login.guest

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.google.auto.service.AutoService
import login.GuestLogin
import app.logout.LoginHandlerBase
import session.LoginComponent

@AutoService(LoginComponent::class)
internal class GuestLoginComponent : LoginComponent() {
    override val loginTypes = intArrayOf(4)

    /**
     * Login type 4 ignores loginType and the result caller; GuestLogin receives only the activity.
     */
    override fun createLoginHandler(
        loginType: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
    ): LoginHandlerBase = GuestLogin(activity)
}
