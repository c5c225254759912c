/*
 * Refreshes prices for in-app items by passing them to updateItemPrice with the INAPP product
 * type.
 */
package com.ixtefen.sdk.android.payment

import com.android.billingclient.api.BillingClient
import com.ixtefen.sdk.android.payment.model.Denomination

internal suspend fun GoogleBillingService.updateInAppItemPrices(inAppItems: List<Denomination>) =
    updateItemPrice(BillingClient.SkuType.INAPP, inAppItems)
