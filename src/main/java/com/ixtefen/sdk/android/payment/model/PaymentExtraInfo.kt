/*
 * Pairs an optional eligibility result with a payment step; default() gives no eligibility at
 * NOT_STARTED.
 */
package com.ixtefen.sdk.android.payment.model

class PaymentExtraInfo(val paymentEligibility: PaymentEligibility?, @PaymentStep val paymentStep: Int) {

    companion object {
        internal fun default(): PaymentExtraInfo {
            return PaymentExtraInfo(null, PaymentStep.NOT_STARTED)
        }
    }
}
