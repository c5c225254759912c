package com.ixtefen.sdk.android.user.account.security.model

import com.ixtefen.sdk.android.user.account.security.api.response.GetSecurityVerifierBindInfoResponse

class SecurityVerifierBindInfo private constructor(
    val mobile: String,
    val email: String,
    val mobileToBe: String,
    val emailToBe: String,
    val remainingCoolDownTime: Long,
    val isInCoolDown: Boolean,
) {

    /**
     * isInCoolDown is computed once. A countdown of 30 gives true and 0 gives false, and the flag
     * does not change as time passes.
     */
    internal constructor(response: GetSecurityVerifierBindInfoResponse)
            : this(response.mobile,
                   response.email,
                   response.mobileToBe,
                   response.emailToBe,
                   response.remainingCoolDownTime,
                   response.remainingCoolDownTime > 0)

}
