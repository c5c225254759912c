/*
 * Runs account-bind logins through the injected login function and fetches the current account's
 * platform binding info. Each bind login's session is kept in one of two volatile companion slots,
 * chosen by bind type, so every instance shares them. Each slot has a matching token store built
 * for its bind type, and the clear methods empty both the slot and its store. onBindGuestSuccess
 * promotes the held guest session to the active session and copies its token to the default store
 * before clearing the guest slot. getPlatformBindingInfo checks the login state on the calling
 * thread, runs the request on the IO dispatcher and reports the result on the main thread.
 */
package com.ixtefen.sdk.android.bind

import com.ixtefen.sdk.android.model.PlatformType
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.bind.api.BindApi
import com.ixtefen.sdk.android.bind.listener.OnBindPlatformInfoListener
import com.ixtefen.sdk.android.bind.model.BindPlatformInfoResponse
import com.ixtefen.sdk.android.bind.model.BindType
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.login.AccountManager
import com.ixtefen.sdk.android.login.AccountManagerAgent
import com.ixtefen.sdk.android.login.getActiveToken
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.model.LoginBindParams
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.login.model.LoginToken
import com.ixtefen.sdk.android.login.storage.LoginSharedPref
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AccountBinder(
    coroutineScope: CoroutineScope,
    private val login: (LoginParams, Boolean, OnLoginListener) -> LoginSession?
) : CoroutineScope by coroutineScope {

    companion object {
        /**
         * The volatile fields make a session written on one thread visible to readers on other
         * threads.
         */
        @Volatile
        var guestBindingSession: LoginSession? = null

        @Volatile
        var platformBindingSession: LoginSession? = null
    }

    fun onBindGuestSuccess() {
        // This does nothing when no guest bind session is held. The token is saved to the default
        // store before clearGuestBindSession removes the guest store's copy.
        guestBindingSession?.let {
            AccountManagerAgent.activeSession = it
            LoginSharedPref.build().saveToken(it.token)
            clearGuestBindSession()
        }
    }

    fun clearGuestBindSession() {
        // This clears both the in-memory slot and the guest bind store's token.
        val sharedPref = LoginSharedPref.build(BindType.GUEST)
        guestBindingSession = null
        sharedPref.removeToken()
    }

    fun clearPlatformBindSession() {
        val sharedPref = LoginSharedPref.build(BindType.PLATFORM)
        platformBindingSession = null
        sharedPref.removeToken()
    }

    fun getBindingToken(params: LoginBindParams, callback: Callback<LoginToken>) {
        // A platformType of 0 fails at once with INVALID_PARAMETERS, and login is never called.
        if (params.platformType == 0) {
            callback.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
            return
        }
        login(params, false, object : OnLoginListener {
            // onSuccess and onFailure are plain helpers, not overrides; they are reached only from
            // onSessionStatusChanged.
            fun onSuccess(token: LoginToken) {
                callback.onResult(Result.Success(token))
            }

            fun onFailure(error: MSDKError) {
                callback.onResult(Result.Failure(error))
            }

            // The bind login keeps its token in the bind type's own store.
            override fun onSessionStatusChanged(status: LoginSessionStatus, error: MSDKError?) {
                when (status) {
                    LoginSessionStatus.TOKEN_AVAILABLE ->
                        LoginSharedPref.build(params.bindType).getToken()?.let { onSuccess(it) }
                    LoginSessionStatus.CLOSED_WITH_ERROR,
                    LoginSessionStatus.INSPECTION_WITH_ERROR -> onFailure(error ?: LoginError.LOGIN_FAILED)
                    else -> {}
                }
            }
        })?.let {
            // Sessions for bind types other than GUEST and PLATFORM are not kept.
            when (params.bindType) {
                BindType.GUEST -> guestBindingSession = it
                BindType.PLATFORM -> platformBindingSession = it
                else -> {}
            }
        }
    }

    fun getPlatformBindingInfo(listener: OnBindPlatformInfoListener) {
        AccountManager.loginPlatformType.let {
            // No platform and guest are rejected without a request.
            if (it == PlatformType.UNKNOWN || it == PlatformType.GUEST) {
                listener.onFailure(LoginError.INVALID_LOGIN_STATUS)
                return
            }
        }
        // A null or empty access token is rejected the same way as a guest or unknown platform.
        val accessToken = getActiveToken()?.accessToken
        if (accessToken.isNullOrEmpty()) {
            listener.onFailure(LoginError.INVALID_LOGIN_STATUS)
            return
        }
        launch(MSDKDispatchers.IO) {
            val result = BindApi.getPlatformBindingInfo(accessToken)
            // Deliver the outcome back on the main thread
            withContext(Dispatchers.Main) {
                // Any failure is reported as NETWORK_EXCEPTION, and the original error is dropped.
                if (result is Result.Failure) {
                    listener.onFailure(CommonError.NETWORK_EXCEPTION)
                } else {
                    (result as Result.Success<BindPlatformInfoResponse>).data.apply {
                        // A successful response can still carry an error string; a non-empty one
                        // becomes SERVER_ERROR with that string as the cause message.
                        if (error.isNullOrEmpty()) {
                            listener.onSuccess(boundedAccounts, availablePlatforms)
                        } else {
                            listener.onFailure(
                                CommonError.SERVER_ERROR.withCauseMessage(error))
                        }
                    }
                }
            }
        }
    }
}
