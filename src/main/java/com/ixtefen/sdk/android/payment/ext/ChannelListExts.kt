package com.ixtefen.sdk.android.payment.ext

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.payment.PaymentError
import com.ixtefen.sdk.android.payment.model.Denomination
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.utils.MetaDataProvider

/**
 * 1. filter out rebate items
 * 2. return List of [PaymentChannel] with only one channel inside.
 */
internal fun List<PaymentChannel>.filterOutRebateItems(): List<PaymentChannel> {
    // Channel ids are strings, so the platform id is compared as text; with no matching channel
    // the result is an empty list.
    val channel = find { it.channelId == MetaDataProvider.paymentPlatformId.toString() }
        ?: return emptyList()
    // Only items whose rebateCardId is 0 are kept; every item with a rebate card is dropped.
    val filteredItems = channel.items
        .filter { it.rebateCardId == 0L }
    val filteredChannel = channel.copy(denominations = filteredItems)
    return listOf(filteredChannel)
}

/**
 * select the one where the channel id is the same with the platform id
 */
internal fun List<PaymentChannel>.pickPaymentChannelByPlatformId(): Result<PaymentChannel> {
    // A missing channel is reported as a Failure rather than thrown.
    val channel = find { it.channelId == MetaDataProvider.paymentPlatformId.toString() }
        ?: return Result.Failure(PaymentError.Platform.PAYMENT_CHANNEL_NOT_FOUND)
    return Result.Success(channel)
}
