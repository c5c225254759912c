/*
 * Converts each server app item into an AppItem with its id, name, description and icon, keeping
 * list order.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.payment.model.AppItem

fun List<PricingResponse.PaymentAppItem>.toPaymentItems() = map {
    AppItem(
        it.id,
        AppItem.Info(
            it.info.name,
            it.info.desc,
            it.info.icon
        )
    )
}
