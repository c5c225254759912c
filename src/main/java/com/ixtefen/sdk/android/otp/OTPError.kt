/*
 * Defines the error values for OTP requests and translates server error codes into them. Token and
 * server failures reuse the login and common error values rather than defining new ones here.
 */
package com.ixtefen.sdk.android.otp

import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError

object OTPError {

    val REQUEST_EXCEEDS_LIMIT =
        MSDKError(5001, "The number of requests exceeds the rate limit")

    val INVALID_REGION =
        MSDKError(5002, "The region is not found or is in an invalid format")

    val INVALID_MOBILE_NUMBER =
        MSDKError(5003, "The mobile number is invalid with the region")

    val SEND_OTP_FAILED =
        MSDKError(5004, "Failed to send OTP")

    val VERIFY_OTP_FAILED =
        MSDKError(5005, "Failed to verify OTP")

    val APP_NOT_CONFIGURED =
        MSDKError(5012, "App has not been configured for this API")

    /**
     * Matches the whole string exactly. The two send codes share SEND_OTP_FAILED and the two
     * verify codes share VERIFY_OTP_FAILED. Any unlisted string returns null, so callers must
     * supply their own fallback error.
     */
    fun mapError(error: String): MSDKError? {
        return when (error) {
            "error_token" -> LoginError.INVALID_TOKEN
            "error_too_many_requests" -> REQUEST_EXCEEDS_LIMIT
            "error_invalid_region" -> INVALID_REGION
            "error_invalid_mobile_no" -> INVALID_MOBILE_NUMBER
            "error_send_otp", "error_send_sms_otp" -> SEND_OTP_FAILED
            "error_verify_otp", "error_verify_sms_otp" -> VERIFY_OTP_FAILED
            "error_app_not_configured" -> APP_NOT_CONFIGURED
            "error_server" -> CommonError.SERVER_ERROR
            else -> null
        }
    }
}
