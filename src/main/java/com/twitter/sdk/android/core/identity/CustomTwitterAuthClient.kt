/*
 * Runs Twitter login for an activity, trying single sign-on first and falling back to the web
 * OAuth screen, and turns the Twitter SDK's callbacks into this SDK's Result values. Both paths go
 * through one auth state shared by all instances, which refuses a second login while one is in
 * progress. The web screen's result comes back through onActivityResult, because this client is
 * the callback handed to it. After the activity is recreated, onRestoreSavedInstanceState rebinds
 * that callback.
 */
package com.twitter.sdk.android.core.identity

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.model.CommonError
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession

internal class CustomTwitterAuthClient(
    private val ssoAuthLauncher: ActivityResultLauncher<Intent>,
    core: TwitterCore = TwitterCore.getInstance()
) : TwitterAuthClient(core, core.authConfig, core.sessionManager, AUTH_STATE_INSTANCE),
    ActivityResultCallback<ActivityResult> {

    fun authorize(activity: Activity, callback: Callback<TwitterSession>) {
        // A finishing activity fails at once with UNSUPPORTED_OPERATION, before any auth state is
        // touched.
        if (activity.isFinishing) {
            val error = CommonError.UNSUPPORTED_OPERATION.withCauseMessage(
                "Twitter Cannot authorize, activity is finishing."
            )
            callback.onResult(Result.Failure(error))
            return
        }

        handleAuthorize(activity, callback)
    }

    private fun handleAuthorize(activity: Activity, callback: Callback<TwitterSession>) {
        val callbackWrapper =
            CallbackWrapper(sessionManager, object : com.twitter.sdk.android.core.Callback<TwitterSession>() {
                override fun success(result: com.twitter.sdk.android.core.Result<TwitterSession>) =
                    callback.onResult(Result.Success(result.data))

                override fun failure(exception: TwitterException) {
                    // Cancellation is recognised by its type so it maps to USER_CANCELLED, and any
                    // other error becomes LOGIN_FAILED with its message, or an empty one when the
                    // message is null.
                    if (exception is TwitterCancelAuthException) {
                        val error = CommonError.USER_CANCELLED.withCauseMessage(null)
                        callback.onResult(Result.Failure(error))
                    } else {
                        val error = LoginError.LOGIN_FAILED.withCauseMessage(exception.message.orEmpty())
                        callback.onResult(Result.Failure(error))
                    }
                }
            })

        // Success only means a screen was launched, and the session arrives later through
        // callbackWrapper. Any SSO failure, such as a missing app, a failed package check or a
        // login already in progress, is dropped and the OAuth path is tried.
        when (authorizeUsingSSO(activity, callbackWrapper)) {
            is Result.Success -> Unit
            is Result.Failure -> {
                val oAuthResult = authorizeUsingOAuth(activity, callbackWrapper)
                // Only a failed OAuth launch is reported here, without the earlier SSO error,
                // while a launched screen reports through callbackWrapper.
                if (oAuthResult is Result.Failure) {
                    val error = oAuthResult.error.withCauseMessage(null)
                    callback.onResult(Result.Failure(error))
                }
            }
        }
    }

    private fun authorizeUsingSSO(activity: Activity, callback: CallbackWrapper): Result<String> =
        if (SSOAuthHandler.isAvailable(activity)) {
            Logger.i("Twitter Using SSO")
            AUTH_STATE_INSTANCE.authorize(
                activity,
                CustomSSOAuthHandler(ssoAuthLauncher, authConfig, callback)
            )
        } else {
            val error = CommonError.APP_NOT_INSTALLED.withCauseMessage("Twitter SSO is not available.")
            Result.Failure(error)
        }

    private fun authorizeUsingOAuth(activity: Activity, callback: CallbackWrapper): Result<String> {
        Logger.i("Twitter Using OAuth")
        return AUTH_STATE_INSTANCE.authorize(
            activity,
            CustomTwitterOAuthHandler(authConfig, callback, this)
        )
    }

    /**
     * Supplies authConfig.requestCode, the code both handlers are built with, because the base
     * client's onActivityResult takes a request code.
     */
    override fun onActivityResult(result: ActivityResult) =
        onActivityResult(authConfig.requestCode, result.resultCode, result.data)

    fun onRestoreSavedInstanceState(activity: Activity) =
        CustomTwitterOAuthHandler.onRestoreSavedInstanceState(activity, this)

    companion object {
        // Shared by every instance and also passed to the base class, so a login in progress from
        // one client makes another client's authorize fail.
        private val AUTH_STATE_INSTANCE = CustomTwitterAuthState()
    }
}
