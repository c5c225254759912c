/*
 * Result of committing a payment: on top of the base result code, it holds the points granted, a
 * free-item flag, the rebate card and its remaining days, the item name and icon, and the
 * transaction id.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.google.gson.annotations.SerializedName

class CommitPaymentResponse : PaymentBaseResponse() {
    @SerializedName("app_point_amount")
    val appPointAmount = 0

    @SerializedName("is_free_item")
    val isFree = false

    @SerializedName("rebate_card_id")
    val rebateCardId: Long = 0

    @SerializedName("remaining_days")
    val remainingDays = 0

    @SerializedName("item_name")
    val itemName = ""

    @SerializedName("item_icon")
    val itemIconUrl = ""

    @SerializedName("txn_id")
    val commitTxnId = ""
}
