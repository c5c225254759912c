/*
 * Runs Facebook sign-in and passes the resulting Facebook access token to the base handler's
 * exchange step. The constructor registers an activity-result launcher whose contract routes the
 * login outcome through a CallbackManager. Under androidx rules that registration must happen
 * before the caller is started. The FacebookCallback registered on the same manager exchanges the
 * current token on success, and reports cancel or error through the handler's callback. onDestroy
 * unregisters that callback to match the registration in init.
 */
package com.ixtefen.sdk.android.login.facebook

import android.app.Activity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.facebook.api.FacebookLoginApi
import com.ixtefen.sdk.android.login.facebook.model.FacebookLoginParams
import com.ixtefen.sdk.android.login.facebook.model.FacebookPermission
import com.ixtefen.sdk.android.login.handler.ThirdPartyAuthHandler
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.unwrap
import com.ixtefen.sdk.android.model.CommonError
import java.util.UUID

internal class FacebookAuthHandler(activity: Activity, activityResultCaller: ActivityResultCaller) :
    ThirdPartyAuthHandler(activity), ActivityResultCallback<CallbackManager.ActivityResultParameters> {

    override val platformType = 3

    /**
     * Shared by the launcher contract and registerCallback, so the outcome of a launched login
     * reaches the FacebookCallback below.
     */
    private val callbackManager = CallbackManager.Factory.create()
    /**
     * Random for each handler instance and passed to the login contract as its login id.
     */
    private val loginID = UUID.randomUUID().toString()
    private val launcher: ActivityResultLauncher<Collection<String>>

    init {
        launcher = activityResultCaller.registerForActivityResult(
            LoginManager.getInstance().createLogInActivityResultContract(callbackManager, loginID),
            this
        )
        LoginManager.getInstance().registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    // Reads the SDK-wide current token rather than the one in result, and passes a
                    // null token on unchanged.
                    exchangeToken(AccessToken.getCurrentAccessToken()?.token, ::exchangeToken)
                }

                override fun onCancel() {
                    // If no callback is set, the cancellation is dropped.
                    callback?.onResult(Result.Failure(CommonError.USER_CANCELLED.withCauseMessage(null)))
                }

                override fun onError(error: FacebookException) {
                    callback?.onResult(Result.Failure(LoginError.LOGIN_FAILED.withCauseMessage(null)))
                    Logger.e("FB login fail, exception: ${error.localizedMessage ?: ""}")
                }
            }
        )
    }

    override fun authorize(loginParams: LoginParams) {
        val token = AccessToken.getCurrentAccessToken()
        // An absent or expired token falls through to the login screen; for example, a cached but
        // expired token launches login again with the requested permissions.
        if (token != null && !token.isExpired) {
            exchangeToken(token.token, ::exchangeToken)
            return
        } else {
            val params = loginParams.unwrap()
            val permissions = if (params is FacebookLoginParams) {
                // An empty permission set is treated like non-Facebook params and falls back to
                // profile, email and friends.
                params.permissions.takeIf { it.isNotEmpty() } ?: DEFAULT_AUTH_PERMISSION
            } else {
                DEFAULT_AUTH_PERMISSION
            }
            // The contract expects permission strings, so each FacebookPermission is mapped to its
            // value.
            launcher.launch(permissions.map { it.value })
        }
    }

    override suspend fun unAuthorize(): Boolean {
        return FacebookUnAuthHandler().unAuthorize()
    }

    /**
     * Passed by reference to the base class exchange helper, which supplies grant and scenario;
     * only the scenario's value is sent to the API.
     */
    private suspend fun exchangeToken(
        userToken: String,
        grant: Boolean,
        scenario: LoginScenario
    ): Result<AuthTokenResponse> {
        return FacebookLoginApi.exchangeFacebookToken(userToken, grant, scenario.value)
    }

    override fun onDestroy() {
        super.onDestroy()
        LoginManager.getInstance().unregisterCallback(callbackManager)
    }

    /**
     * Left empty because login outcomes arrive through the CallbackManager callback registered in
     * init.
     */
    override fun onActivityResult(result: CallbackManager.ActivityResultParameters) = Unit

    companion object {
        private val DEFAULT_AUTH_PERMISSION = setOf(
            FacebookPermission.PROFILE,
            FacebookPermission.EMAIL,
            FacebookPermission.FRIENDS
        )
    }
}
