/*
 * Maps each pricing response payment app item to an AppItem, copying its id, name, desc and icon.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.payment.model.AppItem

internal fun List<PricingResponse.PaymentAppItem>.toAppItems(): List<AppItem> {
    return map { item ->
        val info = item.info
        AppItem(item.id, AppItem.Info(info.name, info.desc, info.icon))
    }
}
