/*
 * Base class for third-party login handlers: it turns a platform's user token into an SDK auth
 * token. exchangeToken checks the token, then launches on the main thread in the activity's
 * lifecycle scope (passed through orGlobal). It shows a loading dialog and runs the
 * subclass-supplied exchange block on IO. The response is converted with toAuthToken and reported
 * through the callback inherited from LoginAuthHandler, which also supplies loginParams.
 */
package com.ixtefen.sdk.android.login.handler

import android.app.Activity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.orGlobal
import com.ixtefen.sdk.android.exts.withCauseMessage
import app.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.toAuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.widget.LoadingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class ThirdPartyAuthHandler(activity: Activity) :
    LoginAuthHandler(),
    LoginUnAuthHandler {

    abstract val platformType: Int
    protected val coroutineScope = activity.lifecycleScope
    /**
     * The dialog is created lazily on first use, and subclasses may override it.
     */
    protected open val loadingDialog by lazy { LoadingDialog(activity) }

    fun exchangeToken(
        userToken: String?,
        exchangeTokenBlock: suspend (
            userTokenInfo: String,
            keepAuthInfo: Boolean,
            scenario: LoginScenario
        ) -> Result<AuthTokenResponse>
    ) {
        Logger.d("Starting Token Exchange for type $platformType")
        // A null or empty token fails at once with INVALID_TOKEN, before any dialog is shown.
        if (userToken.isNullOrEmpty()) {
            callback?.onResult(Result.Failure(LoginError.INVALID_TOKEN.withCauseMessage(null)))
            return
        }

        val loginParams = loginParams ?: return
        coroutineScope.orGlobal().launch(Dispatchers.Main.immediate) {
            val scenario = LoginScenario.from(loginParams)
            // keepAuthInfo is true only for the NORMAL scenario.
            val authMode = scenario == LoginScenario.NORMAL
            loadingDialog.showSafely()

            val exchangeTokenResult = withContext(MSDKDispatchers.IO) {
                exchangeTokenBlock(userToken, authMode, scenario)
            }
            // Whatever error the exchange block returned, the caller sees NETWORK_EXCEPTION. The
            // dialog is dismissed first.
            if (exchangeTokenResult is Result.Failure) {
                loadingDialog.dismiss()
                callback?.onResult(Result.Failure(CommonError.NETWORK_EXCEPTION.withCauseMessage(null)))
                return@launch
            }

            // toAuthToken gets the platform type and uses ACCESS_TOKEN_EXCHANGE_FAILED as its
            // fallback error.
            val authTokenResult = (exchangeTokenResult as Result.Success<AuthTokenResponse>).data.toAuthToken(
                platformType,
                LoginError.ACCESS_TOKEN_EXCHANGE_FAILED
            )

            // An invalid grant means the third-party authorization is stale, so revoke it
            if (authTokenResult is Result.Failure &&
                authTokenResult.error == LoginError.ACCESS_TOKEN_INVALID_GRANT
            ) {
                // The revoke runs on IO before the dialog closes, and the invalid-grant failure is
                // still delivered afterward.
                withContext(MSDKDispatchers.IO) { unAuthorize() }
            }

            // When the exchange block succeeds, the dialog is dismissed before the callback
            // whether or not the conversion succeeded.
            loadingDialog.dismiss()
            callback?.onResult(authTokenResult)
        }
    }
}
