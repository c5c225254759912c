/*
 * Starts Twitter single sign-on by sending the app's consumer key and secret to the sign-on
 * activity of the installed Twitter app, through an ActivityResultLauncher held by this handler.
 * When no suitable SSO package is found, it returns a failure and does not launch anything.
 */
package com.twitter.sdk.android.core.identity

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.PlatformError
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterSession

internal class CustomSSOAuthHandler(
    private val launcher: ActivityResultLauncher<Intent>,
    authConfig: TwitterAuthConfig,
    callback: Callback<TwitterSession>
) : SSOAuthHandler(authConfig, callback, authConfig.requestCode), AuthorizeLauncher {

    override fun launch(activity: Activity): Result<String> {
        // Null when availableSSOPackage finds no installed package that passes its check, and that
        // case becomes CANNOT_START_ACTIVITY.
        val packageName = availableSSOPackage(activity.packageManager)
        return if (packageName == null) {
            Result.Failure(
                PlatformError.CANNOT_START_ACTIVITY.withCauseMessage("Twitter SSO app signature check failed")
            )
        } else {
            // Targets the sign-on activity explicitly inside the package found above.
            val name = ComponentName(packageName, "com.twitter.android.SingleSignOnActivity")
            val intent = Intent()
                .setComponent(name)
                .putExtra("ck", authConfig.consumerKey)
                .putExtra("cs", authConfig.consumerSecret)
            launcher.launchSafely(intent)
        }
    }
}
