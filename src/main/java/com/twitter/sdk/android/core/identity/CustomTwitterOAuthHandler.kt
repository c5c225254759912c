/*
 * Starts Twitter's web OAuth login by showing TwitterWebLoginFragment on the activity and passing
 * it the callback that receives the screen's result.
 */
package com.twitter.sdk.android.core.identity

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.ixtefen.sdk.android.Result
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterSession

internal class CustomTwitterOAuthHandler(
    authConfig: TwitterAuthConfig,
    callback: Callback<TwitterSession>,
    private val activityResultCallback: ActivityResultCallback<ActivityResult>
) : OAuthHandler(authConfig, callback, authConfig.requestCode), AuthorizeLauncher {

    override fun launch(activity: Activity): Result<String> =
        TwitterWebLoginFragment.show(activity, authConfig, activityResultCallback)

    companion object {
        // Reattaches the given callback to the login fragment after the activity is recreated, and
        // the client's onRestoreSavedInstanceState calls it.
        fun onRestoreSavedInstanceState(
            activity: Activity,
            activityResultCallback: ActivityResultCallback<ActivityResult>
        ) =
            TwitterWebLoginFragment.restoreCallback(activity, activityResultCallback)
    }
}
