/*
 * Fixed MSDKError values for redemption outcomes, codes 6000 to 6002; @JvmField exposes them as
 * static fields to Java callers.
 */
package com.ixtefen.sdk.android.redemption

import com.ixtefen.sdk.android.model.MSDKError

object RedemptionError {

    @JvmField
    val CODE_NOT_EXIST = MSDKError(
        6000,
        "The code does not exist"
    )

    @JvmField
    val CODE_ALREADY_REDEEMED = MSDKError(
        6001,
        "The code has already been redeemed by someone else"
    )

    @JvmField
    val REDEEM_LIMIT_REACHED = MSDKError(
        6002,
        "The user already redeemed the code"
    )
}
