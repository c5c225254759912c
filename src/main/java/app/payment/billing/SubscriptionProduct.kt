package app.payment.billing

import com.android.billingclient.api.ProductDetails

/**
 * A subscription product: its offers that carry pricing phases; the standard offer (the one with
 * no offer id) is the one bought, priced by its cheapest phase.
 */
class SubscriptionProduct(
    productDetails: ProductDetails,
    subscriptionDetails: List<ProductDetails.SubscriptionOfferDetails>,
) : BillingProduct(productDetails) {
    val offers = subscriptionDetails.filter { it.pricingPhases.pricingPhaseList.isNotEmpty() }

    val offerDetails: ProductDetails.SubscriptionOfferDetails by lazy { offers.first { it.offerId == null } }

    val pricingPhase: ProductDetails.PricingPhase by lazy { cheapestPhase(offerDetails) }
}
