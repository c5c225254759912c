package com.ixtefen.sdk.android.login.facebook

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResultCaller
import app.callback.SdkCore
import com.facebook.F_2
import com.google.auto.service.AutoService
import config.FacebookSdkConfig
import facebook.FacebookAccountFetcher
import facebook.FacebookLoginHandler
import facebook.FacebookLogoutHandler
import lifecycle.getLifecycleScope
import logout.AccountFetcher
import app.logout.LoginHandlerBase
import logout.LogoutHandler
import session.LoginComponent

@AutoService(LoginComponent::class)
internal class FacebookLoginComponent : LoginComponent() {
    /**
     * Login type 3 is routed to this component.
     */
    override val loginTypes = intArrayOf(3)

    override fun applyFacebookConfig(loginType: Int): Boolean {
        // The Facebook app id and client token are set only when the base class reports that the
        // config was applied for this login type.
        return super.applyFacebookConfig(loginType).also { applied ->
            if (applied) {
                F_2.Y(SdkCore.getConfig().facebookAppId())
                F_2.Z(SdkCore.getConfig().facebookClientToken())
            }
        }
    }

    override fun initialize(context: Context) {
        // Only the graph API version is set here; the app id and client token wait for
        // applyFacebookConfig.
        F_2.X(FacebookSdkConfig.graphApiVersion())
    }

    override fun createLoginHandler(
        loginType: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
    ): LoginHandlerBase = FacebookLoginHandler(activity, activityResultCaller)

    override fun createAccountFetcher(
        loginType: Int,
        activity: Activity,
    ): AccountFetcher = FacebookAccountFetcher(activity.getLifecycleScope())

    override fun createLogoutHandler(
        loginType: Int,
        activity: Activity,
    ): LogoutHandler = FacebookLogoutHandler()
}
