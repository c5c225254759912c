/*
 * Runs Google sign-in for the login flow and hands the Google ID token to the backend exchange.
 * authorize first reuses a cached, unexpired account. Only without one does it launch the sign-in
 * screen, through a launcher registered at construction, and that screen's outcome comes back in
 * onActivityResult. Both paths give the token to the inherited exchangeToken together with the
 * private exchangeToken below. Each failure is reported through callback as a Result.Failure.
 */
package com.ixtefen.sdk.android.login.google

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.withCause
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.google.api.GoogleLoginApi
import com.ixtefen.sdk.android.login.handler.ThirdPartyAuthHandler
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.model.CommonError
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.api.ApiException

class GoogleAuthHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) :
    ThirdPartyAuthHandler(activity),
    ActivityResultCallback<ActivityResult> {

    override val platformType: Int = 8

    /**
     * Null when the Play services check in GoogleSignInClientBuilder fails; authorize then fails
     * at once and unAuthorize reports success without signing out.
     */
    private val googleSignInClient: GoogleSignInClient? = GoogleSignInClientBuilder(activity).build()

    /**
     * Registered while the handler is built, since an ActivityResultCaller accepts registrations
     * only before it is started; results come back to onActivityResult on this object.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        activityResultCaller.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            this
        )

    override fun authorize(loginParams: LoginParams) {
        // google service is not ready
        if (googleSignInClient == null) {
            callback?.onResult(Result.Failure(LoginError.LOGIN_FAILED.withCauseMessage(null)))
            return
        }

        // try to get the last signed in account first
        val token = GoogleSignIn.getLastSignedInAccount(activity)
            ?.takeIf { !it.isExpired }
            ?.let { account ->
                account.idToken.apply {
                    // apply returns the idToken itself, so token is null when there is no account,
                    // it is expired, or it has no ID token; a non-null token has already started
                    // the exchange.
                    if (this != null) {
                        Logger.d("already login")
                        exchangeToken(this, this@GoogleAuthHandler::exchangeToken)
                    } else {
                        Logger.d("got token failed")
                    }
                }
            }

        // Only reached without a usable cached token, so the sign-in screen is not shown after an
        // exchange has started.
        if (token == null) {
            Logger.d("starting google sign in page")
            val signInIntent = googleSignInClient.signInIntent
            val result = activityResultLauncher.launchSafely(signInIntent)
            // A failed launch is reported as LOGIN_FAILED; a successful one leaves reporting to
            // onActivityResult.
            if (result is Result.Failure) {
                callback?.onResult(Result.Failure(LoginError.LOGIN_FAILED.withCauseMessage(null)))
            }
        }
    }

    override suspend fun unAuthorize(): Boolean {
        return GoogleUnAuthHandler(googleSignInClient).unAuthorize()
    }

    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // getResult throws ApiException for a failed sign-in task, so those failures reach the
            // catch block rather than the null check.
            val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            try {
                val account = task.getResult(ApiException::class.java)

                if (account != null && !account.isExpired) {
                    Logger.d("Google login success")
                    exchangeToken(account.idToken, this::exchangeToken)
                } else {
                    Logger.e("Google login failed")
                    callback?.onResult(Result.Failure(LoginError.LOGIN_FAILED.withCauseMessage(null)))
                }
            } catch (e: ApiException) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                Logger.w("signInResult:failed code=" + e.statusCode)
                if (e.statusCode == 12501) {
                    // Sign-in was cancelled by the user
                    callback?.onResult(Result.Failure(CommonError.USER_CANCELLED.withCauseMessage(null)))
                } else {
                    callback?.onResult(Result.Failure(CommonError.UNKNOWN_ERROR.withCause(e)))
                }
            }
        } else {
            // Any result code other than RESULT_OK, such as the one from a back press, is reported
            // as a user cancellation.
            callback?.onResult(Result.Failure(CommonError.USER_CANCELLED.withCauseMessage(null)))
        }
    }

    /**
     * Passed by reference for the inherited exchangeToken to call with the grant flag and
     * scenario; only the scenario's value reaches GoogleLoginApi.
     */
    private suspend fun exchangeToken(
        token: String,
        grantMsdkAccount: Boolean,
        loginScenario: LoginScenario
    ): Result<AuthTokenResponse> {
        return GoogleLoginApi.exchangeGoogleToken(
            token,
            grantMsdkAccount,
            loginScenario.value
        )
    }
}
