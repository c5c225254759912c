/*
 * Collects the errors the account security code reports, each an MSDKError with a numeric code and
 * a message. Entries assigned from OTPError refer to those same objects instead of new ones, so
 * they are identical to the errors the OTP module reports.
 */
package com.ixtefen.sdk.android.user.account.security.model

import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.otp.OTPError

internal object AccountSecurityError {
    @JvmField val BINDING_INFO_NOT_FOUND = MSDKError(5000, "No binding info found for the user")
    /**
     * Taken from OTPError, so its code and message are whatever OTPError defines.
     */
    @JvmField val REQUEST_EXCEEDS_LIMIT = OTPError.REQUEST_EXCEEDS_LIMIT
    @JvmField val INVALID_REGION = OTPError.INVALID_REGION
    @JvmField val INVALID_MOBILE_NUMBER = OTPError.INVALID_MOBILE_NUMBER
    @JvmField val SEND_OTP_FAILED = OTPError.SEND_OTP_FAILED
    @JvmField val VERIFY_OTP_FAILED = OTPError.VERIFY_OTP_FAILED
    @JvmField val USER_BOUND = MSDKError(5006, "The user has already bound")
    @JvmField val INVALID_VERIFIER_TOKEN = MSDKError(5007, "The verifier token is invalid")
    @JvmField val INVALID_IDENTITY_TOKEN = MSDKError(5008, "The identity token is invalid")
    @JvmField val MOBILE_OR_EMAIL_USED = MSDKError(5009, "The mobile number or email has been used")
    @JvmField val UNMATCHED_PASSWORD = MSDKError(5010, "The password does not match the existing user's")
    @JvmField val UNMATCHED_MOBILE_OR_EMAIL = MSDKError(5011, "The mobile number or email does not match with the existing user's")
    @JvmField val APP_NOT_CONFIGURED = OTPError.APP_NOT_CONFIGURED
    @JvmField val ONGOING_REQUEST_EXISTS = MSDKError(5013, "There is an ongoing bind request")
    @JvmField val CREATE_REQUEST_FAILED = MSDKError(5014, "Error when creating request")
    @JvmField val DELETE_REQUEST_FAILED = MSDKError(5015, "Error when deleting request")
    @JvmField val ACCOUNT_SECURITY_NOT_SWAPPED = MSDKError(5016, "Current token hasn't been swapped")
    @JvmField val ERROR_LOGIN_FAIL_LIMIT = MSDKError(5017, "Excessive failed password attempts")
}
