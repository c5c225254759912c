/*
 * Refreshes a login session's token. It first checks that the session holds a token with a refresh
 * token. It then calls the refresh API on the IO dispatcher from a coroutine launched in the
 * supplied scope. Next it converts the response into an AuthToken for the old token's login
 * platform. It reports the outcome through the callbacks. Every failure path reports the
 * CLOSED_WITH_ERROR status.
 */
package com.ixtefen.sdk.android.login.handler

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.api.LoginApi
import com.ixtefen.sdk.android.flatFailure
import com.ixtefen.sdk.android.flatSuccess
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.model.toAuthToken
import com.ixtefen.sdk.android.model.MSDKError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DefaultLoginTokenHandler(
    coroutineScope: CoroutineScope
) : LoginTokenHandler, CoroutineScope by coroutineScope {

    override fun refreshToken(
        session: LoginSession,
        onSuccess: (LoginSessionStatus, AuthToken) -> Unit,
        onError: (LoginSessionStatus, MSDKError) -> Unit,
        params: LoginParams
    ) {
        val oldAuthToken = session.token
        // These precondition failures are reported synchronously to the caller, before any
        // coroutine is launched.
        if (oldAuthToken == null) {
            onError(LoginSessionStatus.CLOSED_WITH_ERROR, LoginError.ACCESS_TOKEN_INVALID_GRANT)
            return
        }
        val refreshToken = oldAuthToken.refreshToken
        if (refreshToken.isNullOrEmpty()) {
            onError(LoginSessionStatus.CLOSED_WITH_ERROR, LoginError.REFRESH_TOKEN_FAILED)
            return
        }

        // Main.immediate skips a redispatch when the caller is already on the main thread. After
        // withContext returns, the callbacks run back on the main dispatcher.
        launch(Dispatchers.Main.immediate) {
            withContext(MSDKDispatchers.IO) {
                LoginApi.refreshToken(refreshToken = refreshToken)
            }
                .let {
                    if (it is Result.Failure) {
                        onError(LoginSessionStatus.CLOSED_WITH_ERROR, LoginError.REFRESH_TOKEN_FAILED)
                        // Any API failure collapses into REFRESH_TOKEN_FAILED, and the failure's
                        // own detail is dropped.
                        return@launch
                    }

                    (it as Result.Success<AuthTokenResponse>).data
                }
                .toAuthToken(oldAuthToken.loginPlatform, LoginError.REFRESH_TOKEN_FAILED)
                .flatSuccess {
                    // Stores whole seconds by integer division, so 1700000000123 ms becomes
                    // 1700000000.
                    it.lastInspectTimeInSeconds = System.currentTimeMillis() / 1000
                    onSuccess(LoginSessionStatus.TOKEN_AVAILABLE, it)
                }
                .flatFailure {
                    // Conversion errors from toAuthToken reach onError as they are.
                    onError(LoginSessionStatus.CLOSED_WITH_ERROR, it)
                }
        }
    }

}
