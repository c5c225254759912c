package com.ixtefen.sdk.android.login.ui

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import app.logout.LoginHandlerBase
import auth.session.LoginComponent
import com.google.auto.service.AutoService
import login.dialog.UsernamePwdLoginHandler

/**
 * AutoService registers this as a LoginComponent service, so it is found through ServiceLoader.
 */
@AutoService(LoginComponent::class)
internal class UsernamePwdLoginComponent : LoginComponent() {

    // login type codes handled by this component
    private val loginTypes: IntArray = intArrayOf(17)

    override fun getSupportedTypes(): IntArray = loginTypes

    override fun createComponent(loginType: Int, activity: Activity, activityResultCaller: ActivityResultCaller): LoginHandlerBase {
        // Every supported type gets the same handler; loginType and activityResultCaller are not
        // used.
        return UsernamePwdLoginHandler(activity)
    }
}
