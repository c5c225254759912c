/*
 * Describes an item after a committed payment; the internal constructor fills it from a
 * CommitPaymentResponse, mapping isFree to isPromotion.
 */
package com.ixtefen.sdk.android.payment.model

import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse

class PurchasedItemInfo(
    val itemSku: String,
    val itemName: String,
    val itemIconUrl: String,
    val appPointAmount: Int,
    val isPromotion: Boolean
) {

    internal constructor(itemSku: String, response: CommitPaymentResponse) : this(
        itemSku,
        response.itemName,
        response.itemIconUrl,
        response.appPointAmount,
        response.isFree
    )
}
