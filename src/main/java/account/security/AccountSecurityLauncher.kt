package account.security

import android.app.Activity
import app.callback.Result2
import auth.errors.LoginMethod
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.listener.OnLoginListener as StatusCallback
import com.ixtefen.sdk.android.user.account.security.AccountSecurityVerifierManager as SecurityVerifier
import com.ixtefen.sdk.android.user.account.security.model.Credential.OTP as CredentialData
import com.ixtefen.sdk.android.user.account.security.model.Credential.Password as CredentialCode
import com.ixtefen.sdk.android.user.account.security.model.OTPRecipient
import com.ixtefen.sdk.android.user.account.security.model.SecurityVerifierBindInfo
import com.ixtefen.sdk.android.user.account.security.model.SwapTokenInfo
import java.util.Locale
import msdk.MsdkError

/**
 * Receives a typed [Result2], so that Unity reads the success data as its own type.
 */
fun interface ResultCallback<T> {
    fun onResult(result: Result2<T>)
}

/**
 * Entry point for account security verification operations.
 * Every call is forwarded to [SecurityVerifier] (AccountSecurityVerifierManager); its results
 * come back as [Result2].
 */
object AccountSecurityLauncher {

    private fun <T> ResultCallback<T>.asCallback() = Callback<T> { result ->
        onResult(
            when (result) {
                is Result.Success -> Result2.Success(result.data)
                is Result.Failure -> Result2.Failure(MsdkError(result.error.code, result.error.detail, result.error.cause))
            }
        )
    }

    // Create a rebind request to the new email/phone
    @JvmStatic
    fun launchRecipientVerification(
        activity: Activity,
        recipient: LoginMethod,
        callback: ResultCallback<String>
    ) = SecurityVerifier.createRebindRequest(activity, recipient as OTPRecipient, callback.asCallback())

    /**
     * Forwards to getBindInfo rather than to a reset call on SecurityVerifier.
     */
    @JvmStatic
    fun launchReset(
        activity: Activity,
        callback: ResultCallback<SecurityVerifierBindInfo>
    ) = SecurityVerifier.getBindInfo(activity, callback.asCallback())

    // Verify OTP sent to the user's current email/phone
    @JvmStatic
    fun verifyOtp(
        activity: Activity,
        otp: String,
        recipient: LoginMethod,
        callback: ResultCallback<String>
    ) = SecurityVerifier.verifyBindAccountOTP(activity, otp, recipient as OTPRecipient, callback.asCallback())

    // Verify credential of the user's current email/phone or identity card data
    @JvmStatic
    fun verifyCredential(
        activity: Activity,
        credential: CredentialData,
        recipient: LoginMethod,
        callback: ResultCallback<String>
    ) = SecurityVerifier.verifyIdentityByOTP(activity, credential, recipient as OTPRecipient, callback.asCallback())

    // Verify secondary password
    @JvmStatic
    fun verifyCredentialCode(
        activity: Activity,
        credential: CredentialCode,
        callback: ResultCallback<String>
    ) = SecurityVerifier.verifyIdentityByPassword(activity, credential, callback.asCallback())

    /**
     * Setup here means cancelling the pending request through cancelRequest.
     */
    @JvmStatic
    fun launchSetup(
        activity: Activity,
        callback: ResultCallback<String>
    ) = SecurityVerifier.cancelRequest(activity, callback.asCallback())

    // Exchange the swap session and report the session status
    @JvmStatic
    fun launchCallbackFlow(
        activity: Activity,
        callback: StatusCallback
    ) = SecurityVerifier.onSwapComplete(activity, callback)

    /**
     * Despite the name, this forwards to createUnbindRequest.
     */
    @JvmStatic
    fun launchStatus(
        activity: Activity,
        callback: ResultCallback<String>
    ) = SecurityVerifier.createUnbindRequest(activity, callback.asCallback())

    // Resend OTP to phone
    @JvmStatic
    fun launchRegionRecipientSetup(
        activity: Activity,
        region: String,
        locale: Locale,
        recipient: LoginMethod,
        callback: ResultCallback<String>
    ) = SecurityVerifier.getBindAccountOTP(activity, region, locale, recipient as OTPRecipient, callback.asCallback())

    // Set secondary password
    @JvmStatic
    fun launchSecondaryPasswordSetup(
        activity: Activity,
        recipient: LoginMethod,
        secondaryPassword: String,
        callback: ResultCallback<String>
    ) {
        // Block body, so this returns Unit, while the expression-bodied methods return whatever
        // their SecurityVerifier call returns.
        SecurityVerifier.createBindRequest(
            activity, recipient as OTPRecipient, secondaryPassword, callback.asCallback()
        )
    }

    // Send OTP to user phone
    @JvmStatic
    fun launchRegionRecipientVerification(
        activity: Activity,
        region: String,
        locale: Locale,
        recipient: LoginMethod,
        callback: ResultCallback<String>
    ) = SecurityVerifier.getSwapAccountOTP(activity, region, locale, recipient as OTPRecipient, callback.asCallback())

    // Submit OTP after receive OTP from phone
    @JvmStatic
    fun submitOtp(
        activity: Activity,
        otp: String,
        recipient: LoginMethod,
        callback: ResultCallback<SwapTokenInfo>
    ) = SecurityVerifier.verifySwapOTP(activity, otp, recipient as OTPRecipient, callback.asCallback())
}
