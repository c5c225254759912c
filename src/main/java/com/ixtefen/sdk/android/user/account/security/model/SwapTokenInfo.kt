/*
 * Adapts a swap OTP verification response to verifier.SwapTokenInfo, keeping its token and storing
 * its openId as oldOpenId.
 */
package com.ixtefen.sdk.android.user.account.security.model

import com.ixtefen.sdk.android.user.account.security.api.response.VerifySecurityVerifierSwapOTPResponse

class SwapTokenInfo private constructor(
        val token: String,
        val oldOpenId: String,
) : verifier.SwapTokenInfo {
    internal constructor(response: VerifySecurityVerifierSwapOTPResponse): this(response.token, response.openId)
}
