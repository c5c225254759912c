package app.payment.billing

import app.device.BuildInfo
import java.util.Locale

/**
 * Forwards every PricingSource call to params and adds a channel id. By default that id is
 * BuildInfo.channelId() as a string.
 */
class ChannelPaymentParams(
        private val params: PricingSource,
        val channelId: String = BuildInfo.channelId().toString(),
) : PricingSource {
    companion object {
        fun create(
                paymentInfoParams: PricingSource,
        ): ChannelPaymentParams {
            // Uses the fixed id "999999" instead of the BuildInfo default.
            return ChannelPaymentParams(paymentInfoParams, "999999")
        }
    }

    override fun appId(): Long {
        return params.appId()
    }

    override fun roleId(): Long {
        return params.roleId()
    }

    override fun accessToken(): String {
        return params.accessToken()
    }

    override fun itemIds(): List<*> {
        return params.itemIds()
    }

    override fun channelIds(): List<*> {
        return params.channelIds()
    }

    override fun eventIds(): List<*> {
        return params.eventIds()
    }

    override fun locale(): Locale {
        return params.locale()
    }
}
