package com.ixtefen.sdk.android.payment.model

import com.android.billingclient.api.ProductDetails

/**
 * A one-time product, priced by its one-time offer.
 */
class OneTimeProduct internal constructor(
    productDetails: ProductDetails,
    offer: ProductDetails.OneTimePurchaseOfferDetails,
) : Product(productDetails) {
    val price: String = offer.formattedPrice
    val currencyCode: String = offer.priceCurrencyCode
    val priceAmountMicros: Long = offer.priceAmountMicros
}
