package app.payment.billing

import com.ixtefen.sdk.android.payment.api.response.PricingResponse

class PaymentChannel(
        val channelId: String,
        val name: String,
        val iconUrl: String,
        val description: String,
        val priority: Int,
        val items: List<*>,
) {
    /**
     * Flattens channel.info into fields. Denominations are supplied by the caller rather than read
     * from the channel.
     */
    constructor(channel: PricingResponse.Channel, denominations: List<*>) : this(
        channelId = channel.id,
        name = channel.info.name,
        iconUrl = channel.info.iconUrl,
        description = channel.info.description,
        priority = channel.info.priority,
        items = denominations,
    )

    /**
     * Copy with only items swapped. Id, name, icon, description and priority are kept.
     */
    fun withDenominations(denominations: List<*>): PaymentChannel {
        return PaymentChannel(
            channelId = channelId,
            name = this.name,
            iconUrl = iconUrl,
            description = description,
            priority = priority,
            items = denominations,
        )
    }
}
