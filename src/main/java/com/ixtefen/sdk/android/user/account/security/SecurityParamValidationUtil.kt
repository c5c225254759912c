/*
 * Checks inputs for security calls before a request is made; each check wraps requireNotEmpty with
 * one of the messages below, returning Result.Success with the checked string or a Result.Failure.
 */
package com.ixtefen.sdk.android.user.account.security

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.requireNotEmpty
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.user.account.security.model.Credential
import com.ixtefen.sdk.android.user.account.security.model.OTPRecipient
import kotlin.reflect.KClass

/**
 * A parameter validation used by security methods
 */
object SecurityParamValidationUtil {

    const val INVALID_OTP_MESSAGE = "OTP cannot be empty"
    const val INVALID_RECIPIENT_DATA = "OTPRecipient data cannot be empty"
    const val INVALID_CREDENTIAL_DATA = "Credential data cannot be empty"
    const val INVALID_VERIFIER_TOKEN = "Verification data not found. Please verify current account by OTP"
    const val INVALID_IDENTITY_TOKEN = "Identity data not found. Please verify current account by OTP"
    const val INVALID_SECONDARY_PASSWORD = "Secondary password cannot be empty"

    fun verifyOTP(otp: String): Result<String> = otp.requireNotEmpty(INVALID_OTP_MESSAGE)

    /**
     * By default WhatsApp, mobile and email recipients are allowed; a caller narrows this by
     * passing a shorter list.
     */
    fun validateRecipient(
        recipient: OTPRecipient,
        requiredRecipientTypes: List<KClass<out OTPRecipient>> = listOf(
            OTPRecipient.WhatsappOTPRecipient::class,
            OTPRecipient.MobileOTPRecipient::class,
            OTPRecipient.EmailOTPRecipient::class
        )
    ): Result<String> {
        // The value must be non-empty first, and only then is the recipient's runtime class
        // matched exactly against the allowed list, so even a subclass of an allowed type fails
        // with INVALID_PARAMETERS and "Invalid recipient type". Example: an EmailOTPRecipient with
        // a non-empty value, checked against a list holding only MobileOTPRecipient::class, fails.
        return when (val result = recipient.value.requireNotEmpty(INVALID_RECIPIENT_DATA)) {
            is Result.Success ->
                if (requiredRecipientTypes.contains(recipient::class)) Result.Success(result.data)
                else Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage("Invalid recipient type"))
            is Result.Failure -> result
        }
    }

    fun validateCredential(credential: Credential): Result<String> = credential.value.requireNotEmpty(INVALID_CREDENTIAL_DATA)

    fun validateVerifierToken(content: String): Result<String> = content.requireNotEmpty(INVALID_VERIFIER_TOKEN)

    fun validateIdentityToken(content: String): Result<String> = content.requireNotEmpty(INVALID_IDENTITY_TOKEN)

    fun validateSecondaryPassword(content: String): Result<String> = content.requireNotEmpty(INVALID_SECONDARY_PASSWORD)
}
