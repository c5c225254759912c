package app.payment.billing

import java.util.Locale

/**
 * What a pricing request is built from (PaymentDetails, or ChannelPaymentParams wrapping one):
 * server and role ids in startTime / endTime, the locale, the item ids in tags, the app item ids in
 * categories, the rebate ids in optionalIds and the region in title.
 */
interface PricingSource {
    val startTime: Long
    val endTime: Long
    val locale: Locale
    val tags: List<String>
    val categories: List<String>
    val optionalIds: List<String>
    val title: String
}
