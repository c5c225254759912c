package com.ixtefen.sdk.android.login.ui

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler as LoginHandlerBase
import com.ixtefen.sdk.android.login.LoginComponent
import login.dialog.UsernamePwdLoginHandler

/**
 * Started by androidx.startup (manifest), which registers it as a login component.
 */
internal class UsernamePwdLoginComponent : LoginComponent() {

    // login type codes handled by this component
    override val supportPlatformTypes: IntArray = intArrayOf(17)

    override fun buildAuthHandler(loginType: Int, activity: Activity, activityResultCaller: ActivityResultCaller): LoginHandlerBase {
        // Every supported type gets the same handler; loginType and activityResultCaller are not
        // used.
        return UsernamePwdLoginHandler(activity)
    }
}
