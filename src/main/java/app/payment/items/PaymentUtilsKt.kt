package app.payment.items

import app.callback.Result2
import app.device.BuildInfo
import app.payment.billing.PaymentChannel
import com.ixtefen.sdk.android.payment.PaymentErrors

/**
 * Returns the current payment channel holding only its denominations without a rebate card
 * (priceMicros holds the rebate card id),
 * or an empty list when the current channel is not present.
 */
fun List<PaymentChannel>.selectFreeItems(): List<PaymentChannel> {
    // Channel ids are compared as strings. If several channels share the id, the first match wins.
    val channel = find { it.channelId == BuildInfo.channelId().toString() }
    if (channel != null) {
        // Only rebate card id 0 counts. A channel with no such items is still returned, with an
        // empty denomination list.
        val denominations = channel.denominations.filter { it.priceMicros == 0L }
        return listOf(channel.withDenominations(denominations))
    }
    return emptyList()
}

fun List<PaymentChannel>.resolveCurrentItem(): Result2<PaymentChannel> {
    val channel = find { it.channelId == BuildInfo.channelId().toString() }
    return if (channel != null) {
        Result2.Success(channel)
    } else {
        Result2.Failure(PaymentErrors.GoogleBillingErrors.PAYMENT_CHANNEL_NOT_FOUND)
    }
}
