/*
 * Provides callback-based entry points for binding, rebinding, unbinding and swapping a security
 * verifier. Each call launches a coroutine on the activity's lifecycleScope, awaits a
 * SecurityVerifierController call and hands a Result to the caller. Tokens from earlier steps live
 * in AccountSecurityVerifierStorage. verifyBindAccountOTP stores the verifier token, and the
 * verifyIdentityBy methods store the identity token. The create methods read those tokens and
 * clear them on success. A verify step must therefore finish before the create call that needs its
 * token, or that call sends whatever the storage holds at that moment. onSwapComplete reports
 * through an OnLoginListener session status instead of a Callback.
 */
package com.ixtefen.sdk.android.user.account.security

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import app.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.user.account.security.api.response.GetSecurityVerifierBindInfoResponse
import com.ixtefen.sdk.android.user.account.security.api.response.VerifySecurityVerifierOTPResponse
import com.ixtefen.sdk.android.user.account.security.api.response.VerifySecurityVerifierSwapOTPResponse
import com.ixtefen.sdk.android.user.account.security.model.Credential
import com.ixtefen.sdk.android.user.account.security.model.OTPRecipient
import com.ixtefen.sdk.android.user.account.security.model.SecurityVerifierBindInfo
import com.ixtefen.sdk.android.user.account.security.model.SwapTokenInfo
import com.ixtefen.sdk.android.utils.LocaleUtils
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object SecurityVerifier {

    /** Security Verifier bind period */

    fun getBindAccountOTP(
        activity: Activity,
        region: String,
        locale: Locale,
        recipient: OTPRecipient,
        callback: Callback<String>
    ) {
        // Dispatchers.Main.immediate skips a redispatch when the caller is already on the main
        // thread, so the coroutine starts at once. The callback always runs on the main
        // dispatcher.
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            SecurityVerifierController.getBindOTPAsync(
                region = region.ifEmpty { LocaleUtils.getDefaultDeviceCountry() },
                locale = locale,
                recipient = recipient
            ).convertToResultType()
                .also { callback.onResult(it) }
        }
    }

    fun verifyBindAccountOTP(
        activity: Activity,
        otp: String,
        recipient: OTPRecipient,
        callback: Callback<String>
    ) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            // The controller's transport-level Failure is passed to the callback untouched. Only a
            // Success is inspected further, to turn server-reported problems into failures.
            when (val result = SecurityVerifierController.verifyBindOTPAsync(
                otp = otp,
                recipient = recipient
            )) {
                is Result.Success -> {
                    val response: VerifySecurityVerifierOTPResponse = result.data
                    when {
                        // A response that claims success but carries no token is rejected. Storing
                        // an empty verifier token would make the later bind or rebind request send
                        // an empty token.
                        response.isSuccessResponse() && response.verifierToken.isEmpty() -> {
                            Result.Failure(
                                CommonError.SERVER_ERROR.withCauseMessage(
                                    "service respond empty security token"
                                )
                            )
                        }
                        // The checks run in order, so a non-empty error string takes precedence
                        // over the numeric code. That string is mapped to a specific error by
                        // SecurityVerifierService.mapError.
                        response.error.isNotEmpty() -> Result.Failure(
                            SecurityVerifierService.mapError(
                                response.error
                            )
                        )
                        // This covers a non-zero code with no error string, for example code 5
                        // with error "". The whole response text becomes the failure message.
                        response.code != 0 -> Result.Failure(
                            CommonError.SERVER_ERROR.withCauseMessage(
                                response.toString()
                            )
                        )
                        else -> {
                            // The token is stored only when no earlier branch matched. The caller
                            // gets Result.SUCCESS rather than the token, so the token never leaves
                            // this storage through this API.
                            AccountSecurityVerifierStorage.verifierToken = response.verifierToken
                            Result.SUCCESS
                        }
                    }
                }
                is Result.Failure -> result
            }.also { callback.onResult(it) }
        }
    }

    fun createBindRequest(
        activity: Activity,
        recipient: OTPRecipient,
        secondaryPassword: String,
        callback: Callback<String>
    ) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            // The verifier token is read from storage at launch time, so verifyBindAccountOTP must
            // have succeeded first.
            SecurityVerifierController.createBindRequestAsync(
                verifierToken = AccountSecurityVerifierStorage.verifierToken,
                recipient = recipient,
                secondaryPassword = secondaryPassword
            ).also {
                // The also block exists only for its side effect on storage. The controller result
                // flows on unchanged to convertToResultType and the callback.
                when (it) {
                    is Result.Success -> {
                        // The token is cleared only when the server reports success. A failed or
                        // rejected request keeps it, so the caller can retry without verifying the
                        // OTP again.
                        if (it.data.isSuccessResponse()) {
                            // Create bind success, clear token
                            AccountSecurityVerifierStorage.verifierToken = ""
                        }
                    }
                    is Result.Failure -> Unit
                }
            }
                .convertToResultType()
                .also { callback.onResult(it) }
        }
    }

    /** Security Verifier rebind period */

    fun createRebindRequest(
        activity: Activity,
        recipient: OTPRecipient,
        callback: Callback<String>
    ) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            // Rebind needs both tokens: the verifier token from verifyBindAccountOTP and the
            // identity token from one of the verifyIdentityBy methods.
            SecurityVerifierController.createRebindRequestAsync(
                recipient = recipient,
                verifierToken = AccountSecurityVerifierStorage.verifierToken,
                identityToken = AccountSecurityVerifierStorage.identityToken,
            ).also {
                when (it) {
                    is Result.Success -> {
                        if (it.data.isSuccessResponse()) {
                            // Create rebind success, clear tokens
                            AccountSecurityVerifierStorage.verifierToken = ""
                            // Both tokens are cleared together after a successful rebind, so
                            // neither can be replayed into a later request.
                            AccountSecurityVerifierStorage.identityToken = ""
                        }
                    }
                    is Result.Failure -> Unit
                }
            }
                .convertToResultType()
                .also { callback.onResult(it) }
        }
    }

    fun createUnbindRequest(
        activity: Activity,
        callback: Callback<String>
    ) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            // Unbind sends only the identity token, so a prior successful identity verification is
            // the only stored state it depends on.
            SecurityVerifierController.createUnbindRequestAsync(
                identityToken = AccountSecurityVerifierStorage.identityToken
            ).also {
                when (it) {
                    is Result.Success -> {
                        // As with bind, the identity token survives a failed unbind. A retry can
                        // then reuse it.
                        if (it.data.isSuccessResponse()) {
                            // Create unbind success, clear token
                            AccountSecurityVerifierStorage.identityToken = ""
                        }
                    }
                    is Result.Failure -> Unit
                }
            }
                .convertToResultType()
                .also { callback.onResult(it) }
        }
    }

    fun getBindInfo(
        activity: Activity,
        callback: Callback<SecurityVerifierBindInfo>
    ) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            // A server response that is not a success is turned into a Failure through mapError. A
            // transport Failure is forwarded as is.
            when (val result = SecurityVerifierController.getBindInfoAsync()) {
                is Result.Success -> {
                    val response: GetSecurityVerifierBindInfoResponse = result.data
                    if (response.isSuccessResponse()) {
                        // The whole response is handed to SecurityVerifierBindInfo, and the caller
                        // receives that model instead of the raw response.
                        Result.Success(
                            SecurityVerifierBindInfo(
                                response
                            )
                        )
                    } else {
                        Result.Failure(SecurityVerifierService.mapError(response.error))
                    }
                }
                is Result.Failure -> result
            }.also { callback.onResult(it) }
        }
    }

    fun verifyIdentityByOTP(
        activity: Activity,
        credential: Credential.OTP,
        recipient: OTPRecipient,
        callback: Callback<String>
    ) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            SecurityVerifierController.verifyIdentityAsync(
                credential = credential,
                recipient = recipient
            ).also {
                when (it) {
                    is Result.Success -> {
                        if (it.data.isSuccessResponse()) {
                            // The OTP and password paths write the same storage slot, so the most
                            // recent successful identity verification wins. A response that is not
                            // a success leaves any earlier identity token in place.
                            AccountSecurityVerifierStorage.identityToken = it.data.identityToken
                        }
                    }
                    is Result.Failure -> Unit
                }
            }
                .convertToResultType()
                .also { callback.onResult(it) }
        }
    }

    fun verifyIdentityByPassword(
        activity: Activity,
        credential: Credential.Password,
        callback: Callback<String>
    ) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            SecurityVerifierController.verifyIdentityAsync(
                credential = credential
            ).also {
                when (it) {
                    is Result.Success -> {
                        if (it.data.isSuccessResponse()) {
                            // The identity token is stored only on a successful response. A wrong
                            // password keeps any token from an earlier verification.
                            AccountSecurityVerifierStorage.identityToken = it.data.identityToken
                        }
                    }
                    is Result.Failure -> Unit
                }
            }
                .convertToResultType()
                .also { callback.onResult(it) }
        }
    }

    fun cancelRequest(
        activity: Activity,
        callback: Callback<String>
    ) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            // Cancelling does not touch AccountSecurityVerifierStorage, so tokens gathered before
            // the cancel stay stored.
            SecurityVerifierController.cancelRequestAsync()
                .convertToResultType()
                .also { callback.onResult(it) }
        }
    }

    /** Security Verifier swap period */

    fun getSwapAccountOTP(
        activity: Activity,
        region: String,
        locale: Locale,
        recipient: OTPRecipient,
        callback: Callback<String>
    ) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            SecurityVerifierController.getSwapOTPAsync(
                region = region.ifEmpty { LocaleUtils.getDefaultDeviceCountry() },
                locale = locale,
                recipient = recipient
            ).convertToResultType()
                .also { callback.onResult(it) }
        }
    }

    fun verifySwapOTP(
        activity: Activity,
        otp: String,
        recipient: OTPRecipient,
        callback: Callback<SwapTokenInfo>
    ) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            // Unlike the bind path, nothing is written to AccountSecurityVerifierStorage here. The
            // swap result goes to the caller wrapped in SwapTokenInfo.
            when (val result = SecurityVerifierController.verifySwapOTPAsync(
                otp = otp,
                recipient = recipient
            )) {
                is Result.Success -> {
                    val response: VerifySecurityVerifierSwapOTPResponse = result.data
                    if (response.isSuccessResponse()) {
                        Result.Success(
                            SwapTokenInfo(
                                response
                            )
                        )
                    } else {
                        // Only the response's error string is mapped here. The numeric code plays
                        // no part in the failure, unlike in verifyBindAccountOTP.
                        Result.Failure(SecurityVerifierService.mapError(response.error))
                    }
                }
                is Result.Failure -> result
            }.also { callback.onResult(it) }
        }
    }

    fun onSwapComplete(
        activity: Activity,
        callback: OnLoginListener
    ) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            // The exchange result's data is discarded, and only its outcome is reported. On
            // success the listener gets TOKEN_AVAILABLE.
            SecurityVerifierController.exchangeTokenAsync()
                .also {
                    when (it) {
                        is Result.Success -> {
                            callback.onSessionStatusChanged(LoginSessionStatus.TOKEN_AVAILABLE)
                        }
                        is Result.Failure -> {
                            // The failure's error object travels with CLOSED_WITH_ERROR, so the
                            // listener can tell why the session closed.
                            callback.onSessionStatusChanged(
                                LoginSessionStatus.CLOSED_WITH_ERROR,
                                it.error
                            )
                        }
                    }
                }
        }
    }

}
