/*
 * Checks account security inputs, each by turning a value into a Result2 through toResult with a
 * fixed error message. validateRecipient adds a second step that admits the recipient only when
 * its runtime class is in an allowed list.
 */
package account.security

import app.callback.Result2
import app.net.helpers.toResult
import app.net.helpers.withMessage
import auth.errors.Credential
import auth.errors.LoginMethod
import msdk.ErrorCodes
import kotlin.reflect.KClass

internal object InputValidator {

    fun validateCredential(credential: Credential): Result2 = credential.getValue()
        .toResult("Credential data cannot be empty")

    fun validateIdentityData(content: String): Result2 {
        return content.toResult(
            "Identity data not found. Please verify current account by OTP"
        )
    }

    fun validateRecipient(
        recipient: LoginMethod,
        requiredRecipientTypes: List<KClass<*>> = listOf(
            LoginMethod.SecureRecipient::class,
            LoginMethod.PhoneRecipient::class,
            LoginMethod.EmailRecipient::class
        )
    ): Result2 {
        val recipientResult = recipient.getValue().toResult("OTPRecipient data cannot be empty")
        return when (recipientResult) {
            is Result2.Success -> {
                // Matches the exact runtime class, so a subclass of an allowed type fails; by
                // default SecureRecipient, PhoneRecipient and EmailRecipient pass.
                if (requiredRecipientTypes.contains(recipient::class)) {
                    Result2.Success(recipientResult.data)
                } else Result2.Failure(
                    ErrorCodes.INVALID_PARAMETER.withMessage(
                        "Invalid recipient type"
                    )
                )
            }

            is Result2.Failure -> {
                // A failure from toResult is returned as is, so the type check runs only after a
                // successful value.
                recipientResult
            }
        }
    }

    /**
     * No return type is declared, so this takes whatever type toResult returns.
     */
    fun validateSecondaryPassword(content: String) = content
        .toResult("Secondary password cannot be empty")

    fun validateVerificationData(content: String): Result2 = content
        .toResult("Verification data not found. Please verify current account by OTP")

    fun validateOtp(otp: String): Result2 = otp
        .toResult("OTP cannot be empty")
}
