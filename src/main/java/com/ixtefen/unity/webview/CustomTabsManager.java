/*
 * Checks whether an installed browser can serve Custom Tabs and opens URLs in one, using Unity's
 * current activity for package queries and for launching. supportCustomTabs first finds apps that
 * handle a browsable http VIEW intent. It then keeps only those whose package also resolves the
 * Custom Tabs service action. Both methods swallow every Exception and Error, so a failed check
 * reports false and a failed open does nothing.
 */
package com.ixtefen.unity.webview;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class CustomTabsManager {
    public static boolean supportCustomTabs() {
        try {
            // The generic http URI is only used for the query; no network connection is made.
            Intent activityIntent = new Intent()
                    .setAction(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .setData(Uri.fromParts("http", "", null));
            // If the current activity is null, this line throws and the catch makes the method
            // return false.
            PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
            // Get all Apps that resolve a generic VIEW action.
            List<ResolveInfo> resolvedActivityList = packageManager.queryIntentActivities(activityIntent, 0);
            // Matches are collected only to be counted, and the list itself is never returned.
            List<ResolveInfo> resolvedList = new ArrayList<>();
            for (ResolveInfo info : resolvedActivityList) {
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
                serviceIntent.setPackage(info.activityInfo.packageName);
                // Resolve all services that application has for the specified action and package.
                if (packageManager.resolveService(serviceIntent, 0) != null) {
                    resolvedList.add(info);
                }
            }
            // Returns true as soon as one matching package exists, and false for an empty result.
            return resolvedList.size() > 0;
        } catch (Exception | Error ignored) {
        }

        return false;
    }

    /**
     * Builds a default Custom Tabs intent with no extra options. A null url or a null current
     * activity throws inside the try and is ignored, so nothing opens.
     */
    public static void openCustomTabs(String url) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(UnityPlayer.currentActivity, Uri.parse(url));
        } catch (Exception | Error ignored) {
        }
    }
}
