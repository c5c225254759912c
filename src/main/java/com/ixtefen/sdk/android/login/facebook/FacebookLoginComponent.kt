/*
 * Supplies the Facebook-backed login handlers for platform type 3 and keeps the Facebook SDK's
 * graph API version in step with SdkCore.configs. The base create runs first, then the version is
 * set and an observer is registered. Each build method returns a new Facebook handler per call,
 * and the token handler is tied to the activity's lifecycleScope.
 */
package com.ixtefen.sdk.android.login.facebook

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResultCaller
import app.callback.SdkCore
import app.device.ObserverHub
import app.lifecycle.lifecycleScope
import com.facebook.FacebookSdk
import com.ixtefen.sdk.android.login.LoginComponent
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.handler.LoginTokenHandler
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler

internal class FacebookLoginComponent : LoginComponent() {
    /**
     * The component claims only platform type 3, and none of the build methods read their
     * platformType argument.
     */
    override val supportPlatformTypes = intArrayOf(3)

    override fun create(context: Context) {
        super.create(context)
        // Facebook's graph API version follows the config (SdkUnity.setFacebookGraphApiVersion):
        // set at start-up and again on each new config that SdkCore.init announces (event 3)
        FacebookSdk.setGraphApiVersion(SdkCore.configs.version)
        // Every event yields CONTINUE whether it matched or not, and only event 3 touches the
        // Facebook SDK.
        ObserverHub.addObserver { event ->
            if (event == 3) FacebookSdk.setGraphApiVersion(SdkCore.configs.version)
            ObserverHub.ObserverResult.CONTINUE
        }
    }

    override fun buildAuthHandler(
        platformType: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
    ): LoginAuthHandler = FacebookAuthHandler(activity, activityResultCaller)

    override fun buildUnAuthHandler(platformType: Int, activity: Activity): LoginUnAuthHandler = FacebookUnAuthHandler()

    override fun buildTokenHandler(platformType: Int, activity: Activity): LoginTokenHandler = FacebookTokenHandler(activity.lifecycleScope)
}
