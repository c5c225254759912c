package com.ixtefen.sdk.android.login.guest

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.login.LoginComponent
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler

internal class GuestLoginComponent : LoginComponent() {
    override val supportPlatformTypes = intArrayOf(4)

    /**
     * Login type 4 ignores platformType and the result caller; GuestAuthHandler receives only the
     * activity.
     */
    override fun buildAuthHandler(
        platformType: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
    ): LoginAuthHandler = GuestAuthHandler(activity)
}
