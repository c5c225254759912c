/*
 * Bundles denominations with their pricing events; localizeResult stays NOT_SPECIFIED unless the
 * caller supplies one.
 */
package com.ixtefen.sdk.android.payment.model

import app.payment.billing.LocalizeResult
import app.payment.billing.PaymentItem as Denomination

data class PricingEventInfo(
    val denomination: List<Denomination>,
    val events: List<PricingEvent>,
    val localizeResult: LocalizeResult = LocalizeResult.NOT_SPECIFIED,
)
