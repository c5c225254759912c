/*
 * Describes one purchased item; the secondary constructor fills it from a CommitPaymentResponse,
 * taking count from appPointAmount and isConfirmed from isFree.
 */
package app.payment.billing

import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse

class PurchaseItem(
    val itemSku: String,
    val itemName: String,
    val itemIconUrl: String,
    val count: Int,
    val isConfirmed: Boolean
) {
    constructor(
        itemSku: String,
        response: CommitPaymentResponse,
    ) : this(
        itemSku,
        response.itemName,
        response.itemIconUrl,
        response.appPointAmount,
        response.isFree

    )
}
