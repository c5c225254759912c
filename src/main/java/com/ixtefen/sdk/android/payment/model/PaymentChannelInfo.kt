/*
 * Bundles the request parameters, the channels they produced and the localization result.
 */
package com.ixtefen.sdk.android.payment.model

import app.payment.billing.LocalizeResult

data class PaymentChannelInfo(
    val requestParams: PaymentInfoRequestParams,
    val channels: List<PaymentChannel>,
    val localizeResult: LocalizeResult
)
