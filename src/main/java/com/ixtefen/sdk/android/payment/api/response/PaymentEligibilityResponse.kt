/*
 * Tells whether the user may pay and why. It also gives the remaining, per-payment and total
 * limits in local currency. If the server leaves out a key, eligibility stays false and the
 * amounts stay 0.0.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.google.gson.annotations.SerializedName

class PaymentEligibilityResponse : PaymentBaseResponse() {
    @SerializedName("eligibility")
    val isEligible = false

    @SerializedName("remaining_amount_in_local_currency")
    val remainingAmountInLocalCurrency: Double = 0.0

    @SerializedName("single_limit_amount_in_local_currency")
    val singleLimitAmountInLocalCurrency: Double = 0.0

    @SerializedName("total_limit_in_local_currency")
    val totalLimitInCurrency: Double = 0.0

    @SerializedName("eligibility_reason")
    val reason: String = ""
}
