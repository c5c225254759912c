/*
 * Runs a Facebook game request in a short-lived activity and turns its outcome into a Callback
 * result for the caller. start() puts the content in the intent and launches through
 * ActivityResultFinisher. onCreate restores the content, registers the dialog's result contract
 * and shows the dialog on first creation only. The dialog callbacks map cancel, error and success
 * to an optional MsdkError, which finishWithResult hands to resultHelper and deliverResult turns
 * back into a Result.
 */
package com.ixtefen.sdk.android.share.facebook.ui

import app.callback.DebugHelper
import app.callback.Result2
import app.callback.ResultCallback
import app.net.helpers.DestroyWatcher
import app.net.helpers.toResult
import app.net.helpers.withMessage
import app.result.ActivityResultFinisher
import msdk.ErrorCodes
import msdk.MsdkError
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookOperationCanceledException
import com.facebook.gamingservices.GameRequestDialog
import com.facebook.share.model.GameRequestContent
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.model.MSDKError

/**
 * Proxy activity that shows the game-request dialog for one content and reports the outcome. An error
 * travels back as an MsdkError extra under RESULT_ERROR_KEY.
 */
internal class FacebookFriendsProxyActivity : AppCompatActivity() {

    companion object {

        private const val EXTRA_CONTENT_KEY = "EXTRA_CONTENT_KEY"

        /** Used internally, typed as [MsdkError] */
        private const val RESULT_ERROR_KEY = "RESULT_ERROR_KEY"

        /**
         * If the launch fails at once, the callback receives the launch error's code and message
         * directly as a failure.
         */
        fun start(
            context: Activity,
            gameRequestContent: GameRequestContent,
            callback: Callback<String>
        ) {
            val intent = Intent(context, FacebookFriendsProxyActivity::class.java)
                .putExtra(EXTRA_CONTENT_KEY, gameRequestContent)
            val launchResult = ActivityResultFinisher.launch(context, intent) {
                deliverResult(callback, it)
            }
            if (launchResult is Result2.Failure) {
                callback.onResult(Result.Failure(MSDKError(launchResult.error.code, launchResult.error.errorMessage)))
            }
        }

        /**
         * An OK result carries no intent, so data is null and the error stays null. A cancelled
         * result from finishWithResult carries the MsdkError extra. Android 13 and later use the
         * typed getter, while older versions cast and get null for any other type.
         */
        private fun deliverResult(callback: Callback<String>, it: ActivityResult) {
            val rawError = it.data
            val error = if (rawError != null) {
                if (DebugHelper.AndroidVersion.isAndroid13OrLater)
                    rawError.getSerializableExtra(RESULT_ERROR_KEY, MsdkError::class.java)
                else
                    rawError.getSerializableExtra(RESULT_ERROR_KEY) as? MsdkError

            } else {
                null
            }

            // Success reports Result.SUCCESS with no string payload. Failure copies the error code
            // and message into an MSDKError.
            when (val result = it.toResult(Result2.success.data, error)) {
                is Result2.Success -> callback.onResult(Result.SUCCESS)
                is Result2.Failure -> callback.onResult(Result.Failure(MSDKError(result.error.code, result.error.errorMessage)))
            }
        }

        private fun finishWith(
            activity: FacebookFriendsProxyActivity,
            result: MsdkError?
        ) {
            activity.finishWithResult(result)
        }

        /**
         * The activity's destruction cancels the pending result through resultHelper.
         */
        private fun handleDialogDismissed(activity: FacebookFriendsProxyActivity) {
            activity.resultHelper.cancel()
        }

        /**
         * Left empty because the outcome arrives through the FacebookCallback registered with the
         * same CallbackManager.
         */
        private fun ignoreResult(it: CallbackManager.ActivityResultParameters) {}
    }

    private var content: GameRequestContent? = null
    private val resultHelper = ActivityResultFinisher(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation the content comes from the saved bundle, otherwise from the launch intent,
        // and both use EXTRA_CONTENT_KEY. Before Android 13, a value of another type becomes null
        // through the safe cast.
        val content =
            if (savedInstanceState != null) {
                if (DebugHelper.AndroidVersion.isAndroid13OrLater)
                    savedInstanceState.getParcelable(
                        EXTRA_CONTENT_KEY,
                        GameRequestContent::class.java
                    )
                else
                    savedInstanceState.getParcelable(EXTRA_CONTENT_KEY) as? GameRequestContent
            } else {
                val initIntent = intent
                if (DebugHelper.AndroidVersion.isAndroid13OrLater)
                    initIntent.getParcelableExtra(
                        EXTRA_CONTENT_KEY,
                        GameRequestContent::class.java
                    )
                else
                    initIntent.getParcelableExtra(EXTRA_CONTENT_KEY) as? GameRequestContent
            }

        // Missing content finishes at once with INVALID_PARAMETER, before the destroy watcher and
        // the dialog are set up.
        if (content == null) {
            finishWithResult(ErrorCodes.INVALID_PARAMETER)
            return
        }
        this.content = content

        DestroyWatcher.watch(this) { handleDialogDismissed(this) }

        // Registration runs on every creation, including recreation. AndroidX requires launchers
        // to be registered before the activity reaches STARTED, and the new registration is how a
        // pending result reaches the recreated instance.
        val launcher =
            startPermissionRequest()

        // Only a fresh start shows the dialog. After recreation the dialog was already launched,
        // and only its result is awaited.
        if (savedInstanceState == null) {
            launcher?.launch(content)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(EXTRA_CONTENT_KEY, content)
    }

    /**
     * @return `null` if the dialog is not supported
     */
    private fun startPermissionRequest(): ActivityResultLauncher<GameRequestContent>? {
        // Returning null after finishWithResult turns onCreate's launch into a no-op through the
        // safe call.
        if (!GameRequestDialog.canShow()) {
            finishWithResult(ErrorCodes.UNSUPPORTED_OPERATION)
            return null
        }
        val callbackManager = CallbackManager.Factory.create()
        val shareDialog = GameRequestDialog(this)
        shareDialog.registerCallback(callbackManager, object : FacebookCallback<GameRequestDialog.Result> {
            override fun onCancel() {
                finishWith(this@FacebookFriendsProxyActivity, ErrorCodes.USER_CANCELED)
            }

            // A cancellation reported as an exception counts as USER_CANCELED, like onCancel. Any
            // other error becomes UNKNOWN_ERROR carrying the exception's message.
            override fun onError(error: FacebookException) {
                if (error is FacebookOperationCanceledException) {
                    finishWith(this@FacebookFriendsProxyActivity, ErrorCodes.USER_CANCELED)
                    return
                }

                finishWith(
                    this@FacebookFriendsProxyActivity,
                    ErrorCodes.UNKNOWN_ERROR.withMessage(error.message)
                )
            }

            // The dialog's result object is dropped, and the null error makes finishWithResult
            // report RESULT_OK.
            override fun onSuccess(result: GameRequestDialog.Result) {
                finishWith(this@FacebookFriendsProxyActivity, null)
            }
        })
        return registerForActivityResult(shareDialog.createActivityResultContractForShowingDialog(callbackManager)) { ignoreResult(it) }
    }

    private fun finishWithResult(error: MsdkError?) {
        // A null error means RESULT_OK with no data, which deliverResult reads as success. Any
        // error goes out with RESULT_CANCELED and is attached as an extra for deliverResult to
        // read back.
        val result = if (error == null) {
            ActivityResult(RESULT_OK, null)
        } else {
            val intent = Intent().putExtra(RESULT_ERROR_KEY, error)
            ActivityResult(RESULT_CANCELED, intent)
        }
        resultHelper.deliver(result)
    }
}
