/*
 * Exposes a JavaScript bridge named msdkRegistrationForm to the registration form page in the web
 * view. The page calls getRequirement to receive the game requirement combined with the user's
 * verification info, which is fetched for the region off the main thread. The page calls onExit
 * when it closes. onExit dismisses the web view and reports either a JavaScript error or a form
 * state to the callback.
 */
package com.ixtefen.sdk.android.registration.form.jsInterface

import android.webkit.JavascriptInterface
import registration.RegistrationFormCallback as ResultCallback
import com.ixtefen.sdk.android.registration.form.api.BaseGameRequirementResponse
import com.ixtefen.sdk.android.registration.form.jsInterface.model.RegistrationRequirement
import com.ixtefen.sdk.android.webview.InternalWebView
import com.google.gson.annotations.SerializedName
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import msdk.ErrorCodes
import app.net.helpers.withMessage
import jsbridge.Bridge
import jsbridge.JsCallbackInvoker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import requirement.FormState
import app.callback.Result2
import network.verification.UserVerificationService

internal class RegistrationFormJsInterface(
    private val webView: InternalWebView,
    private val gameRequirement: BaseGameRequirementResponse,
    private val region: String,
    private val callback: ResultCallback
) : Bridge {

    override val name: String get() = "msdkRegistrationForm"

    @JavascriptInterface
    fun getRequirement(messageId: String, callbackFunctionName: String) {
        // Work runs in the view's lifecycle scope on Main, and if that scope is null, nothing is
        // launched and the page gets no reply.
        webView.lifecycleScope?.launch(Dispatchers.Main.immediate) {
            // The network fetch runs on the IO dispatcher, and execution resumes on Main before
            // the web view is touched.
            val result = withContext(IoDispatchers.IO) {
                UserVerificationService.fetchUserVerificationInfo(region)
            }
            when (result) {
                is Result2.Success -> {
                    val response = result.data

                    // The callback name and messageId route the reply to the page function that
                    // asked for it.
                    JsCallbackInvoker(webView, callbackFunctionName, messageId)
                        .sendResult(RegistrationRequirement(gameRequirement, response))
                }

                is Result2.Failure ->
                    JsCallbackInvoker(webView, callbackFunctionName, messageId)
                        .sendResult(RegistrationRequirementError())
            }
        }
    }

    // Called by the form page when it closes; a non-empty errorMessage reports a failure.
    @JavascriptInterface
    fun onExit(isSkipped: Boolean, isIdentified: Boolean, errorMessage: String) {
        // Posting to the view moves result handling from the bridge call onto the view's UI
        // thread.
        webView.post {
            finishWithResult(errorMessage, isSkipped, isIdentified)
        }
    }

    private fun finishWithResult(errorMessage: String, isSkipped: Boolean, isIdentified: Boolean) {
        // The view is dismissed before the callback in both branches.
        webView.notifyDismiss()
        if (errorMessage.isNotEmpty()) {
            callback.onResult(
                Result2.Failure(
                    withMessage(
                        ErrorCodes.JAVASCRIPT_ERROR,
                        errorMessage
                    )
                )
            )
        } else {
            // hasWebInterface is true because the result came from the web form, and the skip and
            // identify flags come from the page, not the server.
            callback.onResult(
                Result2.Success(
                    FormState(
                        gameRequirement.toRequirementInfo(),
                        isSkipped,
                        isIdentified,
                        true
                    )
                )
            )
        }
    }

    /**
     * Serialized as an error object holding error_server, and sent for every fetch failure
     * whatever its cause.
     */
    private class RegistrationRequirementError(
        @SerializedName("error")
        private var error: String = "error_server"
    )
}
