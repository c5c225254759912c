/*
 * Receives the result of a fresh login and, if local checks pass, binds that token to the
 * currently active account on the server. It reports one outcome to the wrapped callback. The
 * checks run in order: a forwarded login failure, an empty new token, a mismatch between bindType
 * and the current login platform, and a missing active token. Each check returns early without a
 * network call. Otherwise the bind request runs on the IO dispatcher in the supplied scope, and
 * its outcome is delivered on the main thread.
 */
package com.ixtefen.sdk.android.bind.listener

import com.ixtefen.sdk.android.model.PlatformType
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.bind.api.BindApi
import com.ixtefen.sdk.android.bind.model.BindType
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.login.AccountManager
import com.ixtefen.sdk.android.login.getActiveToken
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.LoginToken
import com.ixtefen.sdk.android.model.CommonError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Internal handler that binds the obtained login token to the active account.
 */
internal class BindTokenListener(
    private val coroutineScope: CoroutineScope,
    private val bindType: BindType,
    val callback: Callback<String>
) : Callback<LoginToken> {

    override fun onResult(result: Result<LoginToken>) {
        if (result is Result.Failure) {
            callback.onResult(Result.Failure(result.error))
            return
        }
        // The Failure case returned above, so the result here is a Success.
        val accessToken = (result as Result.Success).data.accessToken
        if (accessToken.isEmpty()) {
            callback.onResult(Result.Failure(LoginError.INVALID_TOKEN.withCauseMessage(null)))
            return
        }
        val loginType = AccountManager.loginPlatformType
        // Guest binding is allowed only while logged in as a guest, and platform binding only
        // while not a guest. For example, PLATFORM with loginPlatformType GUEST fails with
        // INVALID_LOGIN_STATUS.
        if (bindType == BindType.GUEST && loginType != PlatformType.GUEST
            || bindType == BindType.PLATFORM && loginType == PlatformType.GUEST
        ) {
            callback.onResult(Result.Failure(LoginError.INVALID_LOGIN_STATUS.withCauseMessage(null)))
            return
        }
        // A null active token and an empty one both give INVALID_TOKEN.
        val activeAccessToken = getActiveToken()?.accessToken
        if (activeAccessToken.isNullOrEmpty()) {
            callback.onResult(Result.Failure(LoginError.INVALID_TOKEN.withCauseMessage(null)))
            return
        }
        coroutineScope.launch(MSDKDispatchers.IO) {
            val result = when (bindType) {
                // The token roles differ by type. Guest binding sends the new token as
                // access_token and the active token as the guest token. Platform binding sends the
                // active token as primary and the new token as secondary.
                BindType.GUEST -> BindApi.bindGuest(accessToken, activeAccessToken)
                BindType.PLATFORM -> BindApi.bindPlatform(activeAccessToken, accessToken)
            }
            withContext(Dispatchers.Main) {
                if (result is Result.Success) {
                    val response = result.data
                    // Both conditions must hold for success. For example, result 0 with error "x"
                    // still reports SERVER_ERROR with cause "x".
                    if (response.result == 0 && response.error.isNullOrEmpty()) {
                        callback.onResult(Result.SUCCESS)
                    } else {
                        callback.onResult(Result.Failure(CommonError.SERVER_ERROR.withCauseMessage(response.error ?: "")))
                    }
                } else {
                    // A failed request is reported as plain SERVER_ERROR, without the underlying
                    // error attached.
                    callback.onResult(Result.Failure(CommonError.SERVER_ERROR))
                }
            }
        }
    }
}
