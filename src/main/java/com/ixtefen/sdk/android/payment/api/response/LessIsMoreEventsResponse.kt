/*
 * Holds a versioned list of events from the server. Each event has a start and end time, a type, a
 * region and a list of configs. Each config ties an item id to a price and a rebate id, and can
 * carry extra info. That extra info is read from JSON into private fields and then written back
 * out as JSON by toJson, so callers pass it along as a raw JSON string instead of reading single
 * values.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.login.model.HandleErrorResponse
import com.google.gson.annotations.SerializedName
import com.ixtefen.sdk.android.gson.GsonFactory as GsonHolder
import app.net.helpers.toJsonOr

class LessIsMoreEventsResponse : HandleErrorResponse() {

    @SerializedName("version")
    val version = ""

    @SerializedName("events")
    val events: List<Event> = emptyList()

    class Event {
        @SerializedName("end_time")
        val endTime: Long = 0

        @SerializedName("id")
        val id: Long = 0

        @SerializedName("start_time")
        val startTime: Long = 0

        @SerializedName("type")
        val type = ""

        @SerializedName("region")
        val region = ""

        // One entry per configured item; the list stays empty when the key is absent.
        @SerializedName("configs")
        val config: List<Config> = emptyList()

        class Config {
            // Null when the server omits it; toJson still returns a JSON object in that case.
            @SerializedName("extra_info")
            val extraInfo: ExtraInfo? = null

            @SerializedName("item_id")
            val itemId: Long = 0

            @SerializedName("price")
            val price = 0.0

            @SerializedName("rebate_id")
            val rebateId: Long = 0
        }

        class ExtraInfo {
            companion object {
                /**
                 * Passes "{}" to toJsonOr as the fallback (also for a null info). The private fields below
                 * reach callers only through this JSON.
                 */
                fun toJson(info: ExtraInfo?) = GsonHolder.gson.toJsonOr(info, "{}")
            }

            @SerializedName("diamond_num")
            private val diamondNum = 0

            @SerializedName("price_tier")
            private val priceTier = 0

            @SerializedName("tier_diamond_min")
            private val tierDiamondMin = 0
        }
    }
}
