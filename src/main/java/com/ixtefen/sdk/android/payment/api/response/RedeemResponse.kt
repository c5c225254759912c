/*
 * Result of redeeming rebate cards: the total redeemed and, for each card, its id, points granted
 * and remaining days, on top of the base result code.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.google.gson.annotations.SerializedName

class RedeemResponse : PaymentBaseResponse() {

    @SerializedName("total_redeemed")
    val totalRedeemed = 0

    @SerializedName("redeemed")
    val redeemList: List<RedeemResult> = emptyList()

    class RedeemResult {

        @SerializedName("app_point_amount")
        val appPoint = 0

        @SerializedName("rebate_card_id")
        val rebateId: Long = 0

        @SerializedName("remaining_days")
        val remainingDays = 0
    }
}
