/*
 * Adds a list of events to the pricing payload. Each event has a time window, available and total
 * use counts, a status, a type and item ids. eventInfos wraps every event in a new PricingEvent on
 * each read, keeping the server's order.
 */
package com.ixtefen.sdk.android.payment.api.response

import app.payment.billing.PricingEvent
import com.google.gson.annotations.SerializedName

class EventPricingResponse : PricingResponse() {

    @SerializedName("result")
    private val code: Int = -1000

    @SerializedName("events")
    private val events: List<Event> = emptyList()

    /**
     * Builds a fresh list on every access; an absent events key leaves it empty.
     */
    val eventInfos: List<PricingEvent>
        get() = events.map { PricingEvent(it) }

    class Event {
        @SerializedName("available_times")
        val availableTimes = 0

        @SerializedName("end_time")
        val endTime: Long = 0

        @SerializedName("start_time")
        val startTime: Long = 0

        @SerializedName("status")
        val status = 0

        @SerializedName("total_times")
        val totalTimes = 0

        @SerializedName("id")
        val id = -1

        @SerializedName("type")
        val type = ""

        @SerializedName("items")
        val items = IntArray(0)
    }
}
