/*
 * Holds one pricing event's fields, copied from an API response event, and redefines equality and
 * hashing so events whose items arrays hold the same values match.
 */
package com.ixtefen.sdk.android.payment.model

import androidx.core.util.ObjectsCompat
import com.ixtefen.sdk.android.payment.api.response.EventPricingResponse

data class PricingEvent(
    val id: Int,
    val type: String,
    val startTime: Long,
    val endTime: Long,
    val availableTimes: Int,
    val totalTimes: Int,
    val status: Int,
    val items: IntArray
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

    // Compares the items array by content rather than by reference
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
        // contentEquals compares element by element, so [1, 2] matches a separate [1, 2] array,
        // where the generated data-class equals would compare references and report them unequal.
        if (!items.contentEquals(other.items)) return false

        return true
    }

    override fun hashCode(): Int {
        // The scalar fields are hashed together, scaled by 31 and added to the items content hash,
        // so events equal under equals() always hash alike.
        return ObjectsCompat.hash(id, type, startTime, endTime, availableTimes, totalTimes, status) * 31 +
            items.contentHashCode()
    }
}
