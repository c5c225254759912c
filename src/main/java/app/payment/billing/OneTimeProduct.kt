package app.payment.billing

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails

/**
 * Passes null as the second BillingProduct argument. All price fields come from the one-time
 * offer.
 */
class OneTimeProduct(
    productDetails: ProductDetails,
    oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails,
) : BillingProduct(productDetails, null) {
    /**
     * Micros are millionths of a unit: 1,990,000 means 1.99 in currencyCode.
     */
    val priceMicros: Long = oneTimePurchaseOfferDetails.priceAmountMicros
    val formattedPrice: String = oneTimePurchaseOfferDetails.formattedPrice
    val currencyCode: String = oneTimePurchaseOfferDetails.priceCurrencyCode
}
