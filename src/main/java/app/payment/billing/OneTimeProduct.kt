/*
 * Exposes the price of a Play Billing one-time product as micros, display text and ISO currency
 * code, on top of the shared BillingProduct data.
 */
package app.payment.billing

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails

/**
 * All price fields come from the one-time
 * offer.
 */
class OneTimeProduct(
    productDetails: ProductDetails,
    oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails,
) : BillingProduct(productDetails) {
    /**
     * Micros are the price times one million, so a price of 1.99 is held as 1990000.
     */
    val priceMicros: Long = oneTimePurchaseOfferDetails.priceAmountMicros
    override val formattedPrice: String = oneTimePurchaseOfferDetails.formattedPrice
    val currencyCode: String = oneTimePurchaseOfferDetails.priceCurrencyCode
}
