/*
 * Holds the server's bind-info reply: the current and pending mobile and email, plus a countdown,
 * each defaulting to empty or zero.
 */
package com.ixtefen.sdk.android.user.account.security.api.response

import com.ixtefen.sdk.android.login.model.LegacyResultCodeResponse
import com.google.gson.annotations.SerializedName as JsonName

class GetSecurityVerifierBindInfoResponse : LegacyResultCodeResponse() {
    /**
     * The setter is private, so code outside the class can only read the countdown.
     */
    @JsonName("request_exec_countdown")
    var remainingCoolDownTime: Long = 0
        private set

    @JsonName("mobile")
    val mobile: String = ""

    @JsonName("email")
    val email: String = ""

    @JsonName("mobile_to_be")
    val mobileToBe: String = ""

    @JsonName("email_to_be")
    val emailToBe: String = ""
}
