/*
 * Turns the Facebook access token held by the Facebook SDK into this SDK's AuthToken for a login
 * session. refreshToken refreshes that token first when it has expired, then passes it to
 * exchangeToken. exchangeToken posts it to the exchange endpoint on the IO dispatcher and reports
 * back on the main dispatcher. Results reach the caller only through the onSuccess and onError
 * callbacks. A failed refresh or an invalid grant also clears the stored Facebook token.
 */
package com.ixtefen.sdk.android.login.facebook

import com.facebook.AccessToken
import com.facebook.FacebookException
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.facebook.api.FacebookLoginApi
import com.ixtefen.sdk.android.login.handler.LoginTokenHandler
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.model.toAuthToken
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutines started by launch belong to the supplied scope, so cancelling that scope also cancels
 * a pending exchange.
 */
internal class FacebookTokenHandler(coroutineScope: CoroutineScope) : LoginTokenHandler,
    CoroutineScope by coroutineScope {

    override fun refreshToken(
        session: LoginSession,
        onSuccess: (LoginSessionStatus, AuthToken) -> Unit,
        onError: (LoginSessionStatus, MSDKError) -> Unit,
        params: LoginParams
    ) {
        val accessToken = AccessToken.getCurrentAccessToken()
        // A null token or an unexpired token skips the refresh and goes straight to the exchange.
        // A null token then ends as ACCESS_TOKEN_INVALID_GRANT.
        if (accessToken != null && accessToken.isExpired) {
            AccessToken.refreshCurrentAccessTokenAsync(object :
                AccessToken.AccessTokenRefreshCallback {
                override fun OnTokenRefreshed(accessToken: AccessToken?) {
                    Logger.d("facebook token refreshed")
                    // The token handed to this callback may be null, and exchangeToken turns a
                    // null token into an invalid-grant error.
                    exchangeToken(accessToken, onSuccess, onError, params)
                }

                override fun OnTokenRefreshFailed(exception: FacebookException?) {
                    Logger.d("facebook token refresh failed:${exception?.message ?: ""}")
                    // Clearing the current token means the next refreshToken call sees null and
                    // fails fast, without retrying a refresh that already failed.
                    AccessToken.setCurrentAccessToken(null)
                    onError(LoginSessionStatus.CLOSED_WITH_ERROR, LoginError.REFRESH_TOKEN_FAILED)
                }
            })
        } else {
            exchangeToken(accessToken, onSuccess, onError, params)
        }

    }

    private fun exchangeToken(
        accessToken: AccessToken?,
        onSuccess: (LoginSessionStatus, AuthToken) -> Unit,
        onError: (LoginSessionStatus, MSDKError) -> Unit, params: LoginParams
    ) {
        if (accessToken == null) {
            onError(LoginSessionStatus.CLOSED_WITH_ERROR, LoginError.ACCESS_TOKEN_INVALID_GRANT)
            return
        }
        // With Main.immediate, the callbacks run on the main thread, and no re-dispatch happens
        // when launch is already called from it.
        launch(Dispatchers.Main.immediate) {
            val loginResult = withContext(MSDKDispatchers.IO) {
                FacebookLoginApi.exchangeFacebookToken(
                    accessToken.token,
                    true,
                    LoginScenario.from(params).value
                )
            }
            // Any failed call is reported as a network error, whatever its cause.
            if (loginResult is Result.Failure) {
                onError(LoginSessionStatus.CLOSED_WITH_ERROR, CommonError.NETWORK_EXCEPTION)
                return@launch
            }
            // This line runs only when loginResult is not a Failure.
            val result = (loginResult as Result.Success<AuthTokenResponse>).data.toAuthToken(3, LoginError.ACCESS_TOKEN_EXCHANGE_FAILED)
            if (result is Result.Success) {
                // The time is stored in whole seconds. For example, 5500 ms becomes 5.
                result.data.lastInspectTimeInSeconds = System.currentTimeMillis() / 1000
                onSuccess(LoginSessionStatus.TOKEN_AVAILABLE, result.data)
            }
            if (result is Result.Failure) {
                val error = result.error
                // Only an invalid grant clears the stored Facebook token. Other exchange errors
                // leave it in place.
                if (error == LoginError.ACCESS_TOKEN_INVALID_GRANT) {
                    AccessToken.setCurrentAccessToken(null)
                }
                onError(LoginSessionStatus.CLOSED_WITH_ERROR, error)
            }
        }
    }
}
