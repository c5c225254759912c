package redeem

import msdk.MsdkError

/**
 * Redemption-code failures the backend names, codes 6000 to 6003 (the first three as
 * com.ixtefen.sdk.android.redemption.RedemptionError has them).
 */
object RedeemErrorCodes {
    @JvmField
    val CODE_NOT_EXIST = MsdkError(6000, "The code does not exist")

    @JvmField
    val CODE_ALREADY_REDEEMED = MsdkError(6001, "The code has already been redeemed by someone else")

    @JvmField
    val REDEEM_LIMIT_REACHED = MsdkError(6002, "The user already redeemed the code")

    @JvmField
    val CODE_LIMIT_REACHED = MsdkError(6003, "The code has reached its redemption limit")
}
