/*
 * Wraps another StoreItemSource and forwards every item property to it unchanged, adding only a
 * channelId. The id defaults to BuildInfo.channelId() as a string, while create supplies the fixed
 * value shown instead.
 */
package app.payment.billing

import app.device.BuildInfo

class ChannelItemParams(
        private val params: StoreItemSource,
        val channelId: String = BuildInfo.channelId().toString(),
) : StoreItemSource {
    override val itemId: String
        get() = params.itemId

    companion object {
        fun create(params: StoreItemSource): ChannelItemParams {
            return ChannelItemParams(params, "999999")
        }
    }

    override val title: String
        get() = params.title

    override val startTime: Long
        get() = params.startTime

    override val endTime: Long
        get() = params.endTime

    override val description: String
        get() = params.description

    override val eventId: String
        get() = params.eventId
}
