/*
 * Exposes a bind info response as a BindInfoItem holding the current and pending mobile and email.
 * Cool-down state is derived from remainingCoolDownTime, which requestExecCountdown returns
 * unchanged.
 */
package com.ixtefen.sdk.android.user.account.security.model

import com.ixtefen.sdk.android.user.account.security.api.response.GetSecurityVerifierBindInfoResponse
import verifier.BindInfoItem

class SecurityVerifierBindInfo private constructor(
    override val mobile: String,
    override val email: String,
    override val mobileToBe: String,
    override val emailToBe: String,
    val remainingCoolDownTime: Long,
    override val isInCoolDown: Boolean,
) : BindInfoItem {

    override val requestExecCountdown: Long
        get() = remainingCoolDownTime

    /**
     * isInCoolDown is true only for a positive time: 30 gives true, while 0 or a negative value
     * gives false.
     */
    internal constructor(response: GetSecurityVerifierBindInfoResponse)
            : this(response.mobile,
                   response.email,
                   response.mobileToBe,
                   response.emailToBe,
                   response.remainingCoolDownTime,
                   response.remainingCoolDownTime > 0)

}
