package com.ixtefen.sdk.android.payment.model

/**
 * localizeResult is NOT_SPECIFIED when the caller passes none.
 */
data class PricingEventInfo(
    val denomination: List<Denomination>,
    val events: List<PricingEvent>,
    val localizeResult: LocalizeResult = LocalizeResult.NOT_SPECIFIED,
)
