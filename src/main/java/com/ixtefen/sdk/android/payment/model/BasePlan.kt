/*
 * Wraps a subscription base plan by its id and product details, and turns each of the plan's offer
 * details into an Offer. Each Offer copies its id, token and tags, and takes its price fields from
 * the one pricing phase that getMinPricingPhase picks.
 */
package com.ixtefen.sdk.android.payment.model

import app.payment.billing.cheapestPhase as getMinPricingPhase
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails

class BasePlan(
    val id: String,
    subscriptionOfferDetailsList: List<SubscriptionOfferDetails>,
    val productDetails: ProductDetails
) {
    /**
     * Offers for which createOffer returns null are dropped, so offers can be shorter than the
     * input list.
     */
    val offers = subscriptionOfferDetailsList.mapNotNull { createOffer(it) }

    private fun createOffer(offerDetails: SubscriptionOfferDetails): Offer? {
        // With no pricing phases there is nothing to pick, so such offers are skipped before Offer
        // is built.
        if (offerDetails.pricingPhases.pricingPhaseList.isEmpty()) {
            return null
        }
        return Offer(offerDetails)
    }

    class Offer(subscriptionOfferDetails: SubscriptionOfferDetails) {
        val id: String? = subscriptionOfferDetails.offerId
        val token: String = subscriptionOfferDetails.offerToken
        val tags: List<String> = subscriptionOfferDetails.offerTags

        private val pricing = getMinPricingPhase(subscriptionOfferDetails)

        val price: String = pricing.formattedPrice
        /**
         * Micros are millionths of the currency unit, so 4990000 stands for 4.99.
         */
        val priceAmountMicros: Long = pricing.priceAmountMicros
        val currencyCode: String = pricing.priceCurrencyCode
        val cycleCount: Int = pricing.billingCycleCount
        val billingPeriod: String = pricing.billingPeriod
        val recurrenceMode: Int = pricing.recurrenceMode
    }
}
