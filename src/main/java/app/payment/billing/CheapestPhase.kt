/*
 * Returns the offer's lowest-priced phase by micros, the first one on ties; minBy throws when the
 * phase list is empty.
 */
package app.payment.billing

import com.android.billingclient.api.ProductDetails

fun cheapestPhase(pricingInfo: ProductDetails.SubscriptionOfferDetails): ProductDetails.PricingPhase {
    return pricingInfo.pricingPhases.pricingPhaseList.minBy { it.priceAmountMicros }
}
