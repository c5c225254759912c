package account.security

import android.app.Activity
import app.callback.ResultCallback
import app.callback.StatusCallback
import auth.errors.Credential.CredentialCode
import auth.errors.Credential.CredentialData
import auth.errors.LoginMethod
import java.util.Locale

/**
 * Entry point for account security verification operations.
 * Every call is forwarded to [SecurityVerifier].
 */
object AccountSecurityLauncher {

    // Send OTP to the user's current email/phone
    @JvmStatic
    fun launchRecipientVerification(
        activity: Activity,
        recipient: LoginMethod,
        callback: ResultCallback
    ) = SecurityVerifier.requestRecipientOtp(activity, recipient, callback)

    /**
     * Forwards to checkSecurityStatus rather than to a reset call on SecurityVerifier.
     */
    @JvmStatic
    fun launchReset(
        activity: Activity,
        callback: ResultCallback
    ) = SecurityVerifier.checkSecurityStatus(activity, callback)

    // Verify OTP sent to the user's current email/phone
    @JvmStatic
    fun verifyOtp(
        activity: Activity,
        otp: String,
        recipient: LoginMethod,
        callback: ResultCallback
    ) = SecurityVerifier.verifyOtp(activity, otp, recipient, callback)

    // Verify credential of the user's current email/phone or identity card data
    @JvmStatic
    fun verifyCredential(
        activity: Activity,
        credential: CredentialData,
        recipient: LoginMethod,
        callback: ResultCallback
    ) = SecurityVerifier.verifyIdentity(activity, credential, recipient, callback)

    // Verify secondary password
    @JvmStatic
    fun verifyCredentialCode(
        activity: Activity,
        credential: CredentialCode,
        callback: ResultCallback
    ) = SecurityVerifier.verifyCredentialIdentity(activity, credential, callback)

    /**
     * Setup here means fetching bind info through fetchBindInfo.
     */
    @JvmStatic
    fun launchSetup(
        activity: Activity,
        callback: ResultCallback
    ) = SecurityVerifier.fetchBindInfo(activity, callback)

    // Refresh session status
    @JvmStatic
    fun launchCallbackFlow(
        activity: Activity,
        callback: StatusCallback
    ) = SecurityVerifier.refreshSessionStatus(activity, callback)

    /**
     * Despite the name, this forwards to unbindVerifier.
     */
    @JvmStatic
    fun launchStatus(
        activity: Activity,
        callback: ResultCallback
    ) = SecurityVerifier.unbindVerifier(activity, callback)

    // Resend OTP to phone
    @JvmStatic
    fun launchRegionRecipientSetup(
        activity: Activity,
        region: String,
        locale: Locale,
        recipient: LoginMethod,
        callback: ResultCallback
    ) = SecurityVerifier.resendPhoneOtp(activity, region, locale, recipient, callback)

    // Set secondary password
    @JvmStatic
    fun launchSecondaryPasswordSetup(
        activity: Activity,
        recipient: LoginMethod,
        secondaryPassword: String,
        callback: ResultCallback
    ) {
        // Block body, so this returns Unit, while the expression-bodied methods return whatever
        // their SecurityVerifier call returns.
        SecurityVerifier.bindSecondaryPassword(
            activity, recipient, secondaryPassword, callback
        )
    }

    // Send OTP to user phone
    @JvmStatic
    fun launchRegionRecipientVerification(
        activity: Activity,
        region: String,
        locale: Locale,
        recipient: LoginMethod,
        callback: ResultCallback
    ) = SecurityVerifier.sendPhoneOtp(activity, region, locale, recipient, callback)

    // Submit OTP after receive OTP from phone
    @JvmStatic
    fun submitOtp(
        activity: Activity,
        otp: String,
        recipient: LoginMethod,
        callback: ResultCallback
    ) = SecurityVerifier.verifySwapOtp(activity, otp, recipient, callback)
}
