/*
 * Records eligibility, its reason and the total limit in local currency; the extra constructor
 * reads those three from an eligibility response and takes the currency code and price micros from
 * the caller.
 */
package com.ixtefen.sdk.android.payment.model

import com.ixtefen.sdk.android.payment.api.response.PaymentEligibilityResponse

data class PaymentEligibility(
    val eligible: Boolean,
    val reason: String,
    val totalLimitInLocalCurrency: Double,
    val currencyCode : String,
    val priceAmountMicros :Long = 0
) {

    constructor(response: PaymentEligibilityResponse, currencyCode: String,priceAmountMicros: Long) : this(
        response.isEligible,
        response.reason,
        response.totalLimitInCurrency,
        currencyCode,priceAmountMicros)

}
