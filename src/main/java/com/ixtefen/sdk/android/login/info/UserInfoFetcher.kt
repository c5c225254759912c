/*
 * Fetches the signed-in user's profile or point balance through the user API and reports the
 * outcome to a callback. Both methods take the same path: they read the account manager's active
 * session and answer a missing session or unusable token at once with a login error. Otherwise
 * they start a coroutine that calls the API on an IO dispatcher. A failed call becomes a network
 * error, and a non-empty error field in the response becomes a server error.
 */
package com.ixtefen.sdk.android.login.info

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.login.AccountManagerAgent
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.api.UserApi
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.model.UserInfo
import com.ixtefen.sdk.android.model.CommonError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutines started here live in the scope passed in, so cancelling that scope also cancels any
 * fetch still in progress.
 */
class UserInfoFetcher(coroutineScope: CoroutineScope) : IUserInfoFetcher,
    CoroutineScope by coroutineScope {

    override fun getUserInfo(callback: Callback<UserInfo>) {
        val sessionId = AccountManagerAgent.activeSession
        if (sessionId == null) {
            callback.onResult(Result.Failure(LoginError.INVALID_LOGIN_STATUS.withCauseMessage(null)))
            return
        }
        val token = sessionId.token
        // A session that has a token but any status other than TOKEN_AVAILABLE is rejected just
        // like one with no token.
        if (token == null || sessionId.status != LoginSessionStatus.TOKEN_AVAILABLE) {
            callback.onResult(Result.Failure(LoginError.INVALID_TOKEN.withCauseMessage(null)))
            return
        }

        // Main.immediate runs the body at once when the caller is already on the main thread;
        // after withContext the code resumes on that dispatcher before the callback is invoked.
        launch(Dispatchers.Main.immediate) {
            // Get user info
            val userInfoResult = withContext(MSDKDispatchers.IO) {
                return@withContext UserApi.getUserInfo(token.accessToken)
            }
            // Every API failure is reported as the same network error, and its original cause is
            // not passed on.
            if (userInfoResult is Result.Failure) {
                val exception = CommonError.NETWORK_EXCEPTION.withCauseMessage(null)
                callback.onResult(Result.Failure(exception))
                return@launch
            }

            val userInfoResponse = (userInfoResult as Result.Success).data
            // A null or empty error string counts as success; any other text becomes the server
            // error's cause message.
            if (!userInfoResponse.error.isNullOrEmpty()) {
                val exception = CommonError.SERVER_ERROR.withCauseMessage(userInfoResponse.error)
                callback.onResult(Result.Failure(exception))
                return@launch
            }

            // Return success with user info
            callback.onResult(Result.Success(userInfoResponse))
        }
    }

    override fun getPointBalance(callback: Callback<Int>) {
        val sessionId = AccountManagerAgent.activeSession
        if (sessionId == null) {
            callback.onResult(Result.Failure(LoginError.INVALID_LOGIN_STATUS.withCauseMessage(null)))
            return
        }
        val token = sessionId.token
        if (token == null || sessionId.status != LoginSessionStatus.TOKEN_AVAILABLE) {
            callback.onResult(Result.Failure(LoginError.INVALID_TOKEN.withCauseMessage(null)))
            return
        }

        launch(Dispatchers.Main.immediate) {
            // Get point balance
            val pointBalanceResult = withContext(MSDKDispatchers.IO) {
                return@withContext UserApi.getPointBalance(token.accessToken)
            }
            if (pointBalanceResult is Result.Failure) {
                val exception = CommonError.NETWORK_EXCEPTION.withCauseMessage(null)
                callback.onResult(Result.Failure(exception))
                return@launch
            }

            val pointBalanceResponse = (pointBalanceResult as Result.Success).data
            if (!pointBalanceResponse.error.isNullOrEmpty()) {
                val exception = CommonError.SERVER_ERROR.withCauseMessage(pointBalanceResponse.error)
                callback.onResult(Result.Failure(exception))
                return@launch
            }

            // Return success with point balance
            callback.onResult(Result.Success(pointBalanceResponse.point))
        }
    }

}
