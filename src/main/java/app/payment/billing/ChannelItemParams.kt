package app.payment.billing

import app.device.BuildInfo

/**
 * Wraps StoreItemSource, forwarding every member to params and adding a channel id.
 */
class ChannelItemParams(
        private val params: StoreItemSource,
        val channelId: String = BuildInfo.channelId().toString(),
) : StoreItemSource {
    override val itemId: String
        get() = params.itemId

    companion object {
        fun create(params: StoreItemSource): ChannelItemParams {
            // Uses the fixed id "999999" instead of the BuildInfo default.
            return ChannelItemParams(params, "999999")
        }
    }

    override fun itemName(): String {
        return params.itemName()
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

    override fun serverId(): String {
        return params.serverId()
    }
}
