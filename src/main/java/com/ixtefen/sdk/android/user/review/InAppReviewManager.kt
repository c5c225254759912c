/*
 * Static entry points for in-app review. Each call builds a new InAppReviewRequester for the
 * activity, and the shorter overloads fill in an empty package name and mode 0.
 */
package com.ixtefen.sdk.android.user.review

import android.app.Activity

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

import kotlin.jvm.JvmStatic

@JacocoExcludeGenerated
object InAppReviewManager {

    @JvmStatic
    fun requestInAppReview(activity: Activity, packageName: String = "", mode: Int = 0, callback: Callback<String>) {
        // An empty package name falls back to the app's own package when the store page is opened.
        InAppReviewRequester(activity).requestInAppReview(packageName, mode, callback)
    }

    /**
     * default mode
     */
    @JvmStatic
    fun requestInAppReview(activity: Activity, callback: Callback<String>) {
        requestInAppReview(activity, "", 0, callback)
    }

    /**
     * default mode
     */
    @JvmStatic
    fun requestInAppReview(activity: Activity, packageName: String, callback: Callback<String>) {
        requestInAppReview(activity, packageName, 0, callback)
    }
}
