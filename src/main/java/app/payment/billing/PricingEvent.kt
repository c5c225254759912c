/*
 * Holds one pricing event copied from an EventPricingResponse.Event, with equality written by hand
 * so that the items IntArray is compared by content, which a data class's generated equals would
 * not do. equals, hashCode and toString all treat items by content, so two events with equal
 * fields and equal item arrays match and hash alike.
 */
package app.payment.billing

import com.ixtefen.sdk.android.payment.api.response.EventPricingResponse
import androidx.core.util.ObjectsCompat as HashUtil

class PricingEvent(
    val id: Int,
    val type: String,
    val startTime: Long,
    val endTime: Long,
    val availableTimes: Int,
    val totalTimes: Int,
    val status: Int,
    val items: IntArray,
) {

    constructor(event: EventPricingResponse.Event) : this(
        event.id,
        event.type,
        event.startTime,
        event.endTime,
        event.availableTimes,
        event.totalTimes,
        event.status,
        event.items
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PricingEvent

        if (id != other.id) return false
        if (type != other.type) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (availableTimes != other.availableTimes) return false
        if (totalTimes != other.totalTimes) return false
        if (status != other.status) return false
        if (!items.contentEquals(other.items)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = HashUtil.hash(id, type, startTime, endTime, availableTimes, totalTimes, status)
        // Combines the scalar fields through ObjectsCompat.hash, then folds in the array's content
        // hash with the usual 31 multiplier, so hashes stay consistent with the content-based
        // equals.
        result = 31 * result + items.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "PricingEvent(id=$id, type=$type, startTime=$startTime, endTime=$endTime, availableTimes=$availableTimes" +
            ", totalTimes=$totalTimes, status=$status, items=${items.contentToString()})"
    }
}
