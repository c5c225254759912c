package com.ixtefen.sdk.android.webview.manager

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.model.CommonError

/**
 * Any exception from the package manager or the launch is turned into "no support" or a failure
 * result. Callers never see it thrown.
 */
class CustomTabsHelper(private val context: Context) : ICustomTabs {

    override fun supportCustomTabs(): Boolean {
        return try {
            val pm = context.packageManager

            // 1. Check if there are any applications installed that can open up a web url.
            val activityIntent = Intent().run {
                action = Intent.ACTION_VIEW
                addCategory(Intent.CATEGORY_BROWSABLE)
                // The http URI with an empty host only serves to match browser activities. No page
                // is loaded by this query.
                data = Uri.fromParts("http", "", null)
                this
            }
            val activities = pm.queryIntentActivities(activityIntent, 0)

            // 2. For all the web application found above, check if any of them has resolved service.
            // If there is a resolved service, it can support custom tab.
            activities.any {
                val serviceIntent = Intent().run {
                    action = "android.support.customtabs.action.CustomTabsService"
                    setPackage(it.activityInfo.packageName)
                    this
                }
                // A browser counts only if its own package resolves the Custom Tabs service
                // action.
                pm.resolveService(serviceIntent, 0) != null
            }
        } catch (ignored: Exception) {
            false
        }
    }

    override fun openCustomTabs(url: String): Result<String?> {
        return try {
            // Support is checked again on every open, so a browser installed or removed since the
            // last call is taken into account.
            if (supportCustomTabs()) {
                val customTabsIntent = CustomTabsIntent.Builder().build()
                customTabsIntent.launchUrl(context, Uri.parse(url))
                Result.SUCCESS
            } else {
                Result.Failure(CommonError.UNSUPPORTED_OPERATION)
            }
        } catch (ignored: Exception) {
            Result.Failure(CommonError.UNSUPPORTED_OPERATION)
        }
    }
}
