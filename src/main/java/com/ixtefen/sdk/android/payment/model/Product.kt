/*
 * Wraps Play Billing ProductDetails as a sealed product type. The common text fields are copied
 * once at construction, and the price getters route to the subclass-specific offer. Callers obtain
 * instances through create(), which returns null when the details lack the offer data that the
 * matching subclass needs.
 */
package com.ixtefen.sdk.android.payment.model

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails

/**
 * The protected constructor keeps construction to the subclasses, which create() picks by
 * product type.
 */
sealed class Product protected constructor(
    productDetails: ProductDetails
) {
    val productDetails: ProductDetails = productDetails

    val title: String = productDetails.title

    val name: String = productDetails.name

    val description: String = productDetails.description

    val productId: String = productDetails.productId

    /**
     * The when over this is exhaustive across the sealed subclasses, so adding a subclass fails to
     * compile until both price getters handle it.
     */
    val priceCurrencyCode: String
        get() = when (this) {
            is OneTimeProduct -> this.currencyCode
            is SubscriptionProduct -> this.standardOffer.currencyCode
        }

    val priceAmountInMicros: Long
        get() = when (this) {
            is OneTimeProduct -> this.priceAmountMicros
            is SubscriptionProduct -> this.standardOffer.priceAmountMicros
        }

    companion object {

        fun create(productDetails: ProductDetails): Product? {
            return when (productDetails.productType) {
                BillingClient.ProductType.INAPP -> {
                    val offer = productDetails.oneTimePurchaseOfferDetails ?: return null
                    OneTimeProduct(productDetails, offer)
                }
                BillingClient.ProductType.SUBS -> {
                    val offer = productDetails.subscriptionOfferDetails ?: return null
                    val product = SubscriptionProduct(productDetails, offer)
                    // A subscription whose basePlans list is empty is rejected in the same way as
                    // one with no offer details; product types other than INAPP and SUBS also
                    // yield null.
                    if (product.basePlans.isEmpty()) {
                        null
                    } else {
                        product
                    }
                }
                else -> null
            }
        }
    }
}
