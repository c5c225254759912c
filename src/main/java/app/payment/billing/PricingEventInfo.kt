/*
 * Bundles denominations, pricing events and a localization result; @JvmSuppressWildcards drops the
 * Java wildcard from the list type.
 */
package app.payment.billing

data class PricingEventInfo(
    val denomination: List<@JvmSuppressWildcards LocalizeDenominationInfo>,
    val events: List<PricingEvent>,
    val localizeResult: LocalizeResult,
)
