/*
 * Turns an event list response entry into a value object whose equality and hash cover every
 * field, including its nested configs. Both classes have private primary constructors reachable
 * only through the response-based secondary constructors, so instances are always built from
 * response data. Every field is private, so outside code can compare instances but not read their
 * contents.
 */
package app.payment.billing

import com.ixtefen.sdk.android.payment.api.response.LessIsMoreEventsResponse

class LessIsMoreEvent private constructor(
    private val id: Long,
    private val type: String,
    private val startTime: Long,
    private val endTime: Long,
    private val region: String,
    private val configs: List<LessIsMoreEventConfig>,
) {
    constructor(event: LessIsMoreEventsResponse.Event) : this(
        id = event.id,
        type = event.type,
        startTime = event.startTime,
        endTime = event.endTime,
        region = event.region,
        configs = event.config.map { LessIsMoreEventConfig(it) },
    )

    /**
     * Events are equal only when they have the same runtime class and match on id, type, both
     * times, region and the config list; list equality is ordered, so the same configs in a
     * different order make two events unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LessIsMoreEvent

        if (id != other.id) return false
        if (type != other.type) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (region != other.region) return false

        return configs == other.configs
    }

    /**
     * Folds the same six fields through a multiply-by-31 chain, so events that are equal always
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + region.hashCode()
        result = 31 * result + configs.hashCode()
        return result
    }

    class LessIsMoreEventConfig private constructor(
            private val itemId: Long,
            private val rebateId: Long,
            private val price: Double,
            private val extraInfo: String,
    ) {
        /**
         * extraInfo is stored as the text from ExtraInfo.toJson, so equality compares that text
         * rather than the response object.
         */
        constructor(config: LessIsMoreEventsResponse.Event.Config) : this(
            itemId = config.itemId,
            rebateId = config.rebateId,
            price = config.price,
            extraInfo = LessIsMoreEventsResponse.Event.ExtraInfo.toJson(config.extraInfo),
        )

        /**
         * Configs match on item id, rebate id, price and the stored extraInfo text, again
         * requiring the exact same runtime class.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as LessIsMoreEventConfig

            if (itemId != other.itemId) return false
            if (rebateId != other.rebateId) return false
            if (price != other.price) return false

            return extraInfo == other.extraInfo
        }

        /**
         * The hash includes the serialized extraInfo string, so it depends on the exact text that
         * toJson produced.
         */
        override fun hashCode(): Int {
            var result = itemId.hashCode()
            result = 31 * result + rebateId.hashCode()
            result = 31 * result + price.hashCode()
            result = 31 * result + extraInfo.hashCode()
            return result
        }
    }
}
