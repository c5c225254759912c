/*
 * Refreshes prices for subscription items by passing them to updateItemPrice with the SUBS product
 * type.
 */
package com.ixtefen.sdk.android.payment

import com.android.billingclient.api.BillingClient
import com.ixtefen.sdk.android.payment.model.Denomination

internal suspend fun GoogleBillingService.updateSubscriptionItemPrices(subscriptionItems: List<Denomination>) =
    updateItemPrice(BillingClient.SkuType.SUBS, subscriptionItems)
