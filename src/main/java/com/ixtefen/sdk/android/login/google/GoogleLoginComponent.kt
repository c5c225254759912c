/*
 * Supplies the Google-backed handlers for login type 8: an auth handler built from the activity
 * and result caller, and an unauth handler built from the activity. Instead of a token handler, it
 * overrides buildTokenOwner.
 */
package com.ixtefen.sdk.android.login.google

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.login.LoginComponent
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.handler.LoginTokenOwner
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler

internal class GoogleLoginComponent : LoginComponent() {
    /**
     * Handles login type 8 only.
     */
    override val supportPlatformTypes = intArrayOf(8)

    override fun buildAuthHandler(
        platformType: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
    ): LoginAuthHandler = GoogleAuthHandler(activity, activityResultCaller)

    override fun buildUnAuthHandler(platformType: Int, activity: Activity): LoginUnAuthHandler = GoogleUnAuthHandler(activity)

    /**
     * A new GoogleTokenOwner is built on each call, and neither platformType nor activity is read.
     */
    override fun buildTokenOwner(platformType: Int, activity: Activity): LoginTokenOwner = GoogleTokenOwner()
}
