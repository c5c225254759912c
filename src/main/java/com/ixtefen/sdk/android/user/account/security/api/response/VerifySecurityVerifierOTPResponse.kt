/*
 * Maps an OTP verification reply to its verifier token, which defaults to an empty string.
 */
package com.ixtefen.sdk.android.user.account.security.api.response

import com.ixtefen.sdk.android.login.model.LegacyResultCodeResponse
import com.google.gson.annotations.SerializedName as JsonName

class VerifySecurityVerifierOTPResponse : LegacyResultCodeResponse() {
    @JsonName("verifier_token")
    val verifierToken: String = ""
}
