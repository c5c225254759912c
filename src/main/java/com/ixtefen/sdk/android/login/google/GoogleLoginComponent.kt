package com.ixtefen.sdk.android.login.google

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.google.auto.service.AutoService
import google.GoogleLoginHandler
import app.login.GoogleSignOutHandler
import app.logout.LoginHandlerBase
import logout.LogoutHandler
import session.LoginComponent

@AutoService(LoginComponent::class)
internal class GoogleLoginComponent : LoginComponent() {
    /**
     * Handles login type 8 only; createAccountFetcher is not overridden, so LoginComponent's own
     * version is used.
     */
    override val loginTypes = intArrayOf(8)

    override fun createLoginHandler(
        loginType: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
    ): LoginHandlerBase = GoogleLoginHandler(activity, activityResultCaller)

    override fun createLogoutHandler(
        loginType: Int,
        activity: Activity
    ): LogoutHandler = GoogleSignOutHandler(activity)
}
