/*
 * Decorates a PricingSource by passing each pricing property, including tags, categories, optional
 * ids and locale, straight through to the wrapped source and attaching a channelId. The default
 * argument takes the id from BuildInfo.channelId(); create skips that default and pins the fixed
 * value shown.
 */
package app.payment.billing

import app.device.BuildInfo
import java.util.Locale

class ChannelPaymentParams(
        private val params: PricingSource,
        val channelId: String = BuildInfo.channelId().toString(),
) : PricingSource {
    companion object {
        fun create(
                paymentInfoParams: PricingSource,
        ): ChannelPaymentParams {
            return ChannelPaymentParams(paymentInfoParams, "999999")
        }
    }

    override val startTime: Long
        get() = params.startTime

    override val endTime: Long
        get() = params.endTime

    override val title: String
        get() = params.title

    override val tags: List<String>
        get() = params.tags

    override val categories: List<String>
        get() = params.categories

    override val optionalIds: List<String>
        get() = params.optionalIds

    override val locale: Locale
        get() = params.locale
}
