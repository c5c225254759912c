/*
 * Wraps Play Billing ProductDetails in a sealed hierarchy whose one-time and subscription variants
 * share one id, text and price view. create picks the variant from the product type and returns
 * null when the details carry no usable offer, so callers only ever receive a product that has
 * pricing to read.
 */
package app.payment.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails

sealed class BillingProduct(val productDetails: ProductDetails) {
    /**
     * Id of the product.
     */
    val productId: String = productDetails.productId
    val title: String = productDetails.title
    val name: String = productDetails.name
    val description: String = productDetails.description

    /**
     * Each when over this has no else branch, so it compiles only while OneTimeProduct and
     * SubscriptionProduct are the only subclasses; adding a variant means extending all three
     * getters.
     */
    val priceAmount: Long
        get() = when (this) {
            is OneTimeProduct -> priceMicros
            is SubscriptionProduct -> pricingPhase.priceAmountMicros
        }

    open val formattedPrice: String
        get() = when (this) {
            is OneTimeProduct -> currencyCode
            is SubscriptionProduct -> pricingPhase.formattedPrice
        }

    /**
     * Currency code of the price, e.g. "USD".
     */
    val priceCurrencyCode: String
        get() = when (this) {
            is OneTimeProduct -> currencyCode
            is SubscriptionProduct -> pricingPhase.priceCurrencyCode
        }

    companion object {

        fun create(productDetails: ProductDetails): BillingProduct? {
            return when (productDetails.productType) {
                BillingClient.ProductType.INAPP -> {
                    val offer = productDetails.oneTimePurchaseOfferDetails ?: return null
                    OneTimeProduct(productDetails, offer)
                }

                BillingClient.ProductType.SUBS -> {
                    val offers = productDetails.subscriptionOfferDetails ?: return null
                    SubscriptionProduct(productDetails, offers).takeIf { it.offers.isNotEmpty() }
                }

                else -> null
            }
        }
    }
}
