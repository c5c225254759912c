/*
 * Maps a swap OTP verification reply to its swap token and open id, both defaulting to empty
 * strings.
 */
package com.ixtefen.sdk.android.user.account.security.api.response

import com.ixtefen.sdk.android.login.model.LegacyResultCodeResponse
import com.google.gson.annotations.SerializedName as JsonName

class VerifySecurityVerifierSwapOTPResponse : LegacyResultCodeResponse() {
    @JsonName("swap_token")
    val token: String = ""

    @JsonName("open_id")
    val openId: String = ""
}
