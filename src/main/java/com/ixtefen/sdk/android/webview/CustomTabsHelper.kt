/*
 * Detects whether any installed browser supports Custom Tabs and opens URLs in one, reporting
 * failure as a value instead of throwing. Both functions catch exceptions: detection answers false
 * and opening yields a CANNOT_START_ACTIVITY failure.
 */
package com.ixtefen.sdk.android.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.model.PlatformError

object CustomTabsHelper {

    fun supportCustomTabs(context: Context): Boolean {
        return try {
            val pm = context.packageManager
            // Probes with a generic browsable http VIEW intent to list the apps that can handle
            // web links.
            val activityIntent = Intent().apply {
                setAction(Intent.ACTION_VIEW)
                addCategory(Intent.CATEGORY_BROWSABLE)
                data = Uri.fromParts("http", "", null)
            }
            val resolveInfoList = pm.queryIntentActivities(activityIntent, 0)

            // The result is true as soon as one of those apps also exposes the Custom Tabs
            // connection service; an empty list gives false.
            resolveInfoList.any {
                val serviceIntent = Intent().apply {
                    setAction(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
                    setPackage(it.activityInfo.packageName)
                }
                pm.resolveService(serviceIntent, 0) != null
            }
        } catch (any: Exception) {
            false
        }
    }

    fun openCustomTabs(context: Context, url: String, intent: CustomTabsIntent? = null): Result<String> = try {
        // Falls back to a default Custom Tabs intent when the caller passes none.
        val customTabsIntent = intent ?: CustomTabsIntent.Builder().build()
        customTabsIntent.launchUrl(context, Uri.parse(url))
        Result.SUCCESS
    } catch (e: Exception) {
        Result.Failure(PlatformError.CANNOT_START_ACTIVITY)
    }
}
