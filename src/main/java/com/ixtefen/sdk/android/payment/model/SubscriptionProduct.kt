/*
 * Wraps billing offer details as base plans grouped by base plan id, and exposes the offer with no
 * id as the standard offer.
 */
package com.ixtefen.sdk.android.payment.model

import com.android.billingclient.api.ProductDetails

class SubscriptionProduct internal constructor(
    productDetails: ProductDetails,
    subscriptionDetails: List<ProductDetails.SubscriptionOfferDetails>
) : Product(productDetails, null) {

    val basePlans = subscriptionDetails
        .groupBy(ProductDetails.SubscriptionOfferDetails::getBasePlanId)
        .map { (basePlanId, offers) ->
            BasePlan(basePlanId, offers, productDetails)
        }
        .filterNot { basePlan ->
            basePlan.offers.isEmpty()
        }

    //this standard offer has null offer id
    val standardOffer: BasePlan.Offer by lazy {
        // Evaluated once on first access; throws NoSuchElementException if no base plan holds an
        // offer with a null id.
        basePlans.flatMap(BasePlan::offers).first {
            it.id == null
        }
    }

}
