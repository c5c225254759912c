/*
 * Holds one payment channel's display data together with the denominations offered in it. The
 * response constructor reads name, icon and description from channel.info and takes priority from
 * info.flag, while the denominations are built elsewhere and passed in.
 */
package app.payment.billing

import com.ixtefen.sdk.android.payment.api.response.PricingResponse

class PaymentChannel(
        val channelId: String,
        val name: String,
        val iconUrl: String,
        val description: String,
        val priority: Int,
        val denominations: List<PaymentItem>,
) {
    constructor(channel: PricingResponse.Channel, denominations: List<PaymentItem>) : this(
        channelId = channel.id,
        name = channel.info.name,
        iconUrl = channel.info.icon,
        description = channel.info.description,
        priority = channel.info.flag,
        denominations = denominations,
    )

    /**
     * Returns a new channel with the same fields but the given denominations, leaving this
     * instance unchanged.
     */
    fun withDenominations(denominations: List<PaymentItem>): PaymentChannel {
        return PaymentChannel(
            channelId = channelId,
            name = this.name,
            iconUrl = iconUrl,
            description = description,
            priority = priority,
            denominations = denominations,
        )
    }
}
