/*
 * Binds, rebinds, unbinds and verifies a security verifier for the signed-in account, and runs a
 * swap flow that ends by exchanging a swap token for a new auth token. Each public method switches
 * to the IO dispatcher and runs a chain of steps. Each step runs only while `result` is still a
 * Success, so the first failing check's error is the one returned. Most methods finish in
 * `checkResultCode`, which turns a service response with an unsuccessful legacy code into a
 * Failure. The two swap-OTP methods and `exchangeTokenAsync` share
 * `AccountSecurityVerifierStorage.swapOpenID`, so the exchange only works after
 * `verifySwapOTPAsync` has stored an openID.
 */
package com.ixtefen.sdk.android.user.account.security

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.login.AccountManagerInternal
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.HandleErrorResponse
import com.ixtefen.sdk.android.login.model.LegacyResultCodeResponse
import com.ixtefen.sdk.android.login.model.LoginSession
import com.ixtefen.sdk.android.login.model.toAuthToken
import com.ixtefen.sdk.android.login.obtainActiveToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.user.account.security.api.response.GetSecurityVerifierBindInfoResponse
import com.ixtefen.sdk.android.user.account.security.api.response.VerifySecurityVerifierIdentityResponse
import com.ixtefen.sdk.android.user.account.security.api.response.VerifySecurityVerifierOTPResponse
import com.ixtefen.sdk.android.user.account.security.api.response.VerifySecurityVerifierSwapOTPResponse
import com.ixtefen.sdk.android.user.account.security.model.Credential
import com.ixtefen.sdk.android.user.account.security.model.OTPRecipient
import kotlinx.coroutines.withContext
import java.util.Locale

object SecurityVerifierController {
    /**
     * Validates the recipient before fetching the active token, so a bad recipient fails without
     * reading the session. The service receives only the token's `accessToken` string, not the
     * `AuthToken`.
     */
    suspend fun getBindOTPAsync(
        region: String?,
        locale: Locale,
        recipient: OTPRecipient,
    ): Result<LegacyResultCodeResponse> {
        return withContext(MSDKDispatchers.IO) {
            // Typed as `Result<Any?>` so one variable can hold, in turn, the validation result,
            // the `AuthToken` and the service response. `checkResultCode` later casts it back to
            // the declared response type.
            var result: Result<Any?> =
                SecurityParamValidationUtil.validateRecipient(recipient = recipient)
            if (result is Result.Success) {
                result = obtainActiveToken()
            }
            if (result is Result.Success) {
                // The cast assumes a successful `obtainActiveToken` result carries an `AuthToken`;
                // any other payload would throw `ClassCastException` here.
                val accessToken = result.data as AuthToken
                // For an email recipient the `takeUnless` predicate is true, so null is sent. A
                // null region stays null through `?.` whatever the recipient type.
                result = SecurityVerifierService.getBindOTP(
                    // The region is only sent for non-email recipients
                    region = (region?.takeUnless { recipient is OTPRecipient.EmailOTPRecipient }),
                    locale = locale,
                    accessToken = accessToken.accessToken,
                    recipient = recipient,
                )
            }
            // Validation and token failures pass through unchanged; only a successful service
            // result is inspected for its legacy result code.
            return@withContext result.checkResultCode()
        }
    }

    /**
     * The OTP format is checked first, then the recipient, then the active token. An empty or
     * malformed OTP therefore fails before any session or network access.
     */
    suspend fun verifyBindOTPAsync(
        otp: String,
        recipient: OTPRecipient,
    ): Result<VerifySecurityVerifierOTPResponse> {
        return withContext(MSDKDispatchers.IO) {
            var result: Result<Any?> = SecurityParamValidationUtil.verifyOTP(otp = otp)
            if (result is Result.Success) {
                result = SecurityParamValidationUtil.validateRecipient(recipient = recipient)
            }
            if (result is Result.Success) {
                result = obtainActiveToken()
            }
            if (result is Result.Success) {
                val accessToken = result.data as AuthToken
                result = SecurityVerifierService.verifyBindOTP(
                    accessToken = accessToken.accessToken,
                    otp = otp,
                    recipient = recipient,
                )
            }
            return@withContext result.checkResultCode()
        }
    }

    /**
     * Checks run in this order: verifier token, secondary password, recipient, active token. All
     * three inputs go to the service unchanged once they pass.
     */
    suspend fun createBindRequestAsync(
        verifierToken: String,
        recipient: OTPRecipient,
        secondaryPassword: String,
    ): Result<LegacyResultCodeResponse> {
        return withContext(MSDKDispatchers.IO) {
            var result: Result<Any?> =
                SecurityParamValidationUtil.validateVerifierToken(verifierToken)
            if (result is Result.Success) {
                result =
                    SecurityParamValidationUtil.validateSecondaryPassword(secondaryPassword)
            }
            if (result is Result.Success) {
                result = SecurityParamValidationUtil.validateRecipient(recipient = recipient)
            }
            if (result is Result.Success) {
                result = obtainActiveToken()
            }
            if (result is Result.Success) {
                val accessToken = result.data as AuthToken
                result = SecurityVerifierService.createBindRequest(
                    accessToken = accessToken.accessToken,
                    recipient = recipient,
                    verifierToken = verifierToken,
                    secondaryPassword = secondaryPassword,
                )
            }
            return@withContext result.checkResultCode()
        }
    }

    /**
     * A rebind needs both a verifier token and an identity token. The recipient is validated
     * first, so an invalid recipient is reported even when the tokens are also invalid.
     */
    suspend fun createRebindRequestAsync(
        recipient: OTPRecipient,
        verifierToken: String,
        identityToken: String,
    ): Result<LegacyResultCodeResponse> {
        return withContext(MSDKDispatchers.IO) {
            var result: Result<Any?> = SecurityParamValidationUtil.validateRecipient(recipient)
            if (result is Result.Success) {
                result = SecurityParamValidationUtil.validateVerifierToken(verifierToken)
            }
            if (result is Result.Success) {
                result = SecurityParamValidationUtil.validateIdentityToken(identityToken)
            }
            if (result is Result.Success) {
                result = obtainActiveToken()
            }
            if (result is Result.Success) {
                val accessToken = result.data as AuthToken
                result = SecurityVerifierService.createRebindRequest(
                    accessToken = accessToken.accessToken,
                    identityToken = identityToken,
                    verifierToken = verifierToken,
                    recipient = recipient,
                )
            }
            return@withContext result.checkResultCode()
        }
    }

    /**
     * An unbind needs only the identity token and the active session; there is no recipient to
     * validate.
     */
    suspend fun createUnbindRequestAsync(identityToken: String): Result<LegacyResultCodeResponse> {
        return withContext(MSDKDispatchers.IO) {
            var result: Result<Any?> =
                SecurityParamValidationUtil.validateIdentityToken(identityToken)
            if (result is Result.Success) {
                result = obtainActiveToken()
            }
            if (result is Result.Success) {
                val accessToken = result.data as AuthToken
                result = SecurityVerifierService.createUnbindRequest(
                    accessToken = accessToken.accessToken,
                    identityToken = identityToken,
                )
            }
            return@withContext result.checkResultCode()
        }
    }

    /**
     * There is no input to validate here, so the chain starts at the active token.
     */
    suspend fun getBindInfoAsync(): Result<GetSecurityVerifierBindInfoResponse> {
        return withContext(MSDKDispatchers.IO) {
            var result: Result<Any?> = obtainActiveToken()
            if (result is Result.Success) {
                val accessToken = result.data as AuthToken
                result = SecurityVerifierService.getBindInfo(accessToken = accessToken.accessToken)
            }
            return@withContext result.checkResultCode()
        }
    }

    /**
     * For a password credential no recipient is involved, so the service is called with `recipient
     * = null`.
     */
    suspend fun verifyIdentityAsync(credential: Credential.Password): Result<VerifySecurityVerifierIdentityResponse> {
        return withContext(MSDKDispatchers.IO) {
            var result: Result<Any?> = SecurityParamValidationUtil.validateCredential(credential)
            if (result is Result.Success) {
                result = obtainActiveToken()
            }
            if (result is Result.Success) {
                val accessToken = result.data as AuthToken
                result = SecurityVerifierService.verifyIdentity(
                    accessToken = accessToken.accessToken,
                    credential = credential,
                    recipient = null,
                )
            }
            return@withContext result.checkResultCode()
        }
    }

    /**
     * The OTP overload also needs the recipient the code was sent to, and validates it after the
     * credential.
     */
    suspend fun verifyIdentityAsync(
        credential: Credential.OTP,
        recipient: OTPRecipient,
    ): Result<VerifySecurityVerifierIdentityResponse> {
        return withContext(MSDKDispatchers.IO) {
            var result: Result<Any?> = SecurityParamValidationUtil.validateCredential(credential)
            if (result is Result.Success) {
                result = SecurityParamValidationUtil.validateRecipient(recipient = recipient)
            }
            if (result is Result.Success) {
                result = obtainActiveToken()
            }
            if (result is Result.Success) {
                val accessToken = result.data as AuthToken
                result = SecurityVerifierService.verifyIdentity(
                    accessToken = accessToken.accessToken,
                    credential = credential,
                    recipient = recipient,
                )
            }
            return@withContext result.checkResultCode()
        }
    }

    /**
     * Needs only the active session. A missing token makes this fail before any request is sent.
     */
    suspend fun cancelRequestAsync(): Result<LegacyResultCodeResponse> {
        return withContext(MSDKDispatchers.IO) {
            var result: Result<Any?> = obtainActiveToken()
            if (result is Result.Success) {
                val accessToken = result.data as AuthToken
                result = SecurityVerifierService.cancelRequest(accessToken = accessToken.accessToken)
            }
            return@withContext result.checkResultCode()
        }
    }

    /**
     * Unlike `getBindOTPAsync`, this never reads the active token, and the service call carries no
     * access token.
     */
    suspend fun getSwapOTPAsync(
        region: String?,
        locale: Locale,
        recipient: OTPRecipient,
    ): Result<LegacyResultCodeResponse> {
        return withContext(MSDKDispatchers.IO) {
            var result: Result<Any?> =
                SecurityParamValidationUtil.validateRecipient(recipient = recipient)
            if (result is Result.Success) {
                result = SecurityVerifierService.getSwapBindingOTP(
                    // The region is only sent for non-email recipients
                    region = (region?.takeUnless { recipient is OTPRecipient.EmailOTPRecipient }),
                    locale = locale,
                    recipient = recipient,
                )
            }
            return@withContext result.checkResultCode()
        }
    }

    /**
     * Also runs without the active token. A successful call records the returned openID for
     * `exchangeTokenAsync` to use.
     */
    suspend fun verifySwapOTPAsync(
        otp: String,
        recipient: OTPRecipient,
    ): Result<VerifySecurityVerifierSwapOTPResponse> {
        return withContext(MSDKDispatchers.IO) {
            var result: Result<Any?> = SecurityParamValidationUtil.verifyOTP(otp = otp)
            if (result is Result.Success) {
                result = SecurityParamValidationUtil.validateRecipient(recipient = recipient)
            }
            if (result is Result.Success) {
                result = SecurityVerifierService.verifySwapOTP(
                    otp = otp,
                    recipient = recipient,
                )
            }
            // The openID is stored before `checkResultCode` runs, so it is saved even when the
            // response's legacy code then turns the result into a failure.
            if (result is Result.Success) {
                AccountSecurityVerifierStorage.swapOpenID =
                    (result.data as VerifySecurityVerifierSwapOTPResponse).openId
            }
            return@withContext result.checkResultCode()
        }
    }

    // Turns a response carrying an unsuccessful legacy result code into a failure.
    @Suppress("UNCHECKED_CAST")
    private fun <T : LegacyResultCodeResponse> Result<Any?>.checkResultCode(): Result<T> {
        // A Success payload is cast to `LegacyResultCodeResponse`. An unsuccessful one must also
        // be a `HandleErrorResponse`, or the cast throws. Because of generic erasure, the final
        // cast to `Result<T>` is not checked at runtime; the caller's declared return type decides
        // what T is.
        return when (this) {
            is Result.Success -> {
                val response = data as LegacyResultCodeResponse
                if (!response.isSuccessResponse()) {
                    Result.Failure(
                        SecurityVerifierService.mapError((response as HandleErrorResponse).error)
                    )
                } else {
                    this as Result<T>
                }
            }
            is Result.Failure -> this as Result<T>
        }
    }

    /**
     * Uses the stored swap token and openID to get an auth token for the swapped account, then
     * makes that token the active session. Nothing is sent to the service unless both are present
     * and non-empty.
     */
    suspend fun exchangeTokenAsync(): Result<AuthToken> {
        return withContext(MSDKDispatchers.IO) {
            val swapToken = AccountManagerInternal.getSwapToken()
            // A null swap token and one with an empty access token both produce the same
            // `INVALID_PARAMETERS` failure.
            if (swapToken == null || swapToken.accessToken.isEmpty()) {
                return@withContext Result.Failure(
                    CommonError.INVALID_PARAMETERS.withCauseMessage("swap token doesn't exist")
                )
            }

            val swapOpenID = AccountSecurityVerifierStorage.swapOpenID
            // The empty string marks "no openID". A completed exchange resets it to empty, so a
            // second exchange without a new swap-OTP verification stops here.
            if (swapOpenID.isEmpty()) {
                return@withContext Result.Failure(
                    CommonError.INVALID_PARAMETERS.withCauseMessage("invalid swap openID")
                )
            }

            val result = SecurityVerifierService.exchangeSwapToken(
                openId = swapOpenID,
                accessToken = swapToken.accessToken
            )
            return@withContext when (result) {
                is Result.Success -> {
                    val data = result.data
                    val exchangeError = data.error
                    // The request can succeed while the body reports an error; a non-null,
                    // non-empty `error` makes the call a failure, mapped through `mapError`.
                    if (!exchangeError.isNullOrEmpty()) {
                        val resultError = SecurityVerifierService.mapError(exchangeError)
                        // Only `INVALID_TOKEN` discards the swap session. Other errors leave the
                        // swap token and openID in place for another call.
                        if (resultError == LoginError.INVALID_TOKEN) {
                            AccountManagerInternal.clearSwapSession()
                        }
                        Result.Failure(resultError)
                    } else {
                        // The new token keeps the swap token's login platform.
                        // `ACCESS_TOKEN_EXCHANGE_FAILED` is passed as the error fallback for the
                        // conversion.
                        val tokenResult = data.toAuthToken(
                            loginPlatform = swapToken.loginPlatform,
                            errorFallback = LoginError.ACCESS_TOKEN_EXCHANGE_FAILED
                        )
                        when (tokenResult) {
                            is Result.Success -> {
                                val authToken = tokenResult.data
                                // The swap session is done: drop it and switch to the exchanged token
                                AccountManagerInternal.clearSwapSession()
                                // Clearing the openID means a second exchange fails at the openID
                                // check above.
                                AccountSecurityVerifierStorage.swapOpenID = ""
                                AccountManagerInternal.restoreAuthToken(authToken)
                                // and made the active session, so the player is now in the swapped account
                                AccountManagerInternal.activeSession = LoginSession(authToken)
                                // The caller gets the same `AuthToken` that was just restored and
                                // made the active session.
                                Result.Success(authToken)
                            }
                            is Result.Failure -> tokenResult
                        }
                    }
                }
                is Result.Failure -> result
            }
        }
    }
}
