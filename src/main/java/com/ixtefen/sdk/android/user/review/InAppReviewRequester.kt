package com.ixtefen.sdk.android.user.review

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.startActivityWithResult
import com.ixtefen.sdk.android.exts.withCauseMessage
import app.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.PackageManagerUtils
import com.google.android.play.core.ktx.launchReview
import com.google.android.play.core.ktx.requestReview
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * In-app review requester
 */
internal class InAppReviewRequester(val activity: Activity) : CoroutineScope by activity.lifecycleScope {

    /**
     * A getter, so a new error value is built on every access rather than once.
     */
    private val GooglePlayStoreIsNotInstalledError: MSDKError
        get() = CommonError.APP_NOT_INSTALLED.withCauseMessage("Google Play Store is not installed")

    private fun successResult(packageName: String): Result<String> = Result.Success("Success with " + packageName)

    /**
     * Request in-app review
     */
    fun requestInAppReview(packageName: String = "", mode: Int = 0, callback: Callback<String>) {
        // Main.immediate runs the body without an extra dispatch when already on the main thread,
        // so requestDeepLinkOnly's activity launches run there.
        launch(Dispatchers.Main.immediate) {
            // mode 0: review popup, otherwise: store page
            when (mode) {
                0 -> requestPopupOnly(callback)
                else -> requestDeepLinkOnly(packageName, callback)
            }
        }
    }

    private suspend fun requestPopupOnly(callback: Callback<String>) {
        val reviewManager: ReviewManager = ReviewManagerFactory.create(MSDK.application)
        withContext(MSDKDispatchers.IO) {
            val result: Result<String>
            val reviewFlow = runCatchingError { reviewManager.requestReview() }
            // Only a successful requestReview yields the ReviewInfo that launchReview needs; a
            // launchReview failure is passed through unchanged.
            if (reviewFlow is Result.Success) {
                // we got a ReviewInfo object
                result = when (val popupResult = runCatchingError {
                    reviewManager.launchReview(activity, reviewFlow.data)
                }) {
                    is Result.Success -> Result.SUCCESS
                    is Result.Failure -> popupResult
                }
            } else {
                // The code is read from a ReviewException cause; any other cause maps to -100,
                // which is then reported as UNKNOWN_ERROR with that code in its message.
                val errorCode: Int = ((reviewFlow as Result.Failure).error.cause as? ReviewException)?.errorCode ?: -100
                result = Result.Failure(
                    // -1: Play Store not found
                    if (errorCode == -1)
                        GooglePlayStoreIsNotInstalledError
                    else
                        CommonError.UNKNOWN_ERROR.withCauseMessage("Review error code is $errorCode")
                )
            }

            withContext(Dispatchers.Main) {
                callback.onResult(result)
            }
        }
    }

    private fun requestDeepLinkOnly(packageName: String, callback: Callback<String>) {
        val realAppPkgName = packageName.ifEmpty { MSDK.application.packageName }

        val result: Result<String>

        val marketIntent = Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=$realAppPkgName"))

        // The market intent is started only if it resolves; otherwise, or if starting it fails,
        // the web URL is tried.
        if (PackageManagerUtils.isIntentValid(marketIntent) &&
            activity.startActivityWithResult(marketIntent, GooglePlayStoreIsNotInstalledError) is Result.Success
        ) {
            result = successResult(packageName)
        } else {
            // setData changes marketIntent itself, so webIntent is the same object, now pointing
            // at the https URL and limited to the com.android.vending package.
            val webIntent = marketIntent.setData(
                Uri.parse("https://play.google.com/store/apps/details?id=$realAppPkgName")
            ).setPackage("com.android.vending")

            // A failure here is what the callback receives; the market attempt's error is not
            // reported.
            result = when (val launchResult = activity.startActivityWithResult(webIntent)) {
                is Result.Success -> successResult(packageName)
                is Result.Failure -> launchResult
            }
        }

        callback.onResult(result)
    }
}
