/*
 * Pairs a rebate option's id with its descriptive Info and the user's ownership, eligibility and
 * remaining-days state in User.
 */
package com.ixtefen.sdk.android.payment.model

class RebateOptionItem(
    val id: Long,
    val info: Info,
    val user: User,
) {

    class Info(
        val name: String,
        val desc: String,
        val rebateDays: Int,
        val rebateAmount: Int,
    )

    class User(
        val owned: Boolean,
        val validToPurchase: Boolean,
        val validToRedeem: Boolean,
        val remainingDays: Int,
    )
}
