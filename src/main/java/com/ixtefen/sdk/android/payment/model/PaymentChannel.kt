/*
 * Holds one payment channel's display fields and its denominations; the secondary constructor
 * takes the fields from a pricing response channel, while the denomination list is passed in
 * separately.
 */
package com.ixtefen.sdk.android.payment.model

import app.payment.billing.PaymentItem as Denomination
import com.ixtefen.sdk.android.payment.api.response.PricingResponse

class PaymentChannel(
    val channelId: String,
    val name: String,
    val iconUrl: String,
    val description: String,
    val flag: Int,
    val items: List<Denomination>
) {

    constructor(channel: PricingResponse.Channel, denominations: List<Denomination>) : this(
        channel.id,
        channel.info.name,
        channel.info.icon,
        channel.info.description,
        channel.info.flag,
        denominations)

    /**
     * Returns a new channel with the same fields but the given denominations, so only the item
     * list can be swapped.
     */
    fun copy(denominations: List<Denomination>): PaymentChannel {
        return PaymentChannel(channelId, name, iconUrl, description, flag, denominations)
    }
}
