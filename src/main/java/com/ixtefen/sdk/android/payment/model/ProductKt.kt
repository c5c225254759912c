/*
 * Gives subscription offers a minPricingPhase, the phase with the lowest micros price; minBy
 * throws on an empty phase list.
 */
@file:JvmName("ProductKt")

package com.ixtefen.sdk.android.payment.model

import com.android.billingclient.api.ProductDetails

internal val ProductDetails.SubscriptionOfferDetails.minPricingPhase: ProductDetails.PricingPhase
    get() = pricingPhases.pricingPhaseList.minBy { it.priceAmountMicros }
