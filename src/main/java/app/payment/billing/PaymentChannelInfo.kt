/*
 * Bundles the request that produced a channel list with the resulting channels and the
 * localization outcome, and defines equality, hash and string forms over all three.
 */
package app.payment.billing

class PaymentChannelInfo(
        private val requestParams: PaymentDetails,
        val channels: List<PaymentChannel>,
        val localizeResult: LocalizeResult,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaymentChannelInfo) return false
        if (requestParams != other.requestParams) return false
        // List equality compares elements in order using PaymentChannel.equals, which
        // PaymentChannel does not override, so two lists match only when they hold the same
        // channel instances.
        if (channels != other.channels) return false
        if (localizeResult != other.localizeResult) return false
        return true
    }

    override fun hashCode(): Int {
        var result = requestParams.hashCode()
        result = 31 * result + channels.hashCode()
        result = 31 * result + localizeResult.hashCode()
        return result
    }

    override fun toString(): String {
        return "PaymentChannelInfo(requestParams=$requestParams, channels=$channels, localizeResult=$localizeResult)"
    }
}
