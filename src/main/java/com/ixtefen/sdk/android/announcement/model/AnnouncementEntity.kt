/*
 * Gson-mapped announcement tied to one navigation bar, with a priority, a display window in epoch
 * seconds, a payload and optional extra data, checked against the current clock.
 */
package com.ixtefen.sdk.android.announcement.model

import com.google.gson.annotations.SerializedName
import java.util.concurrent.TimeUnit

open class AnnouncementEntity(
        @field:SerializedName("id") val id: Long,
        @field:SerializedName("navigation_bar_id")
        val navigationBarId: Long,
        @field:SerializedName("priority")
        val priority: Int,
        @field:SerializedName("display_time_start")
        val displayStartTimeInSeconds: Long,
        @field:SerializedName("display_time_end")
        val displayEndTimeInSeconds: Long,
        @field:SerializedName("payload")
        val payload: AnnouncementPayload = AnnouncementPayload()
) {

    /**
     * Stays null when the JSON has no extra_data object; Gson writes the field directly despite
     * the private setter.
     */
    @field:SerializedName("extra_data")
    var extraData: AnnouncementExtraData? = null
        private set

    // True when the announcement belongs to the given bar and the current time is inside its display window.
    fun isActiveForNavigationBar(barId: Long): Boolean {

        val currentTime = System.currentTimeMillis()
        // Truncates, e.g. 1500 ms gives 1 s, so the value matches the second-based window fields.
        val currentTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(currentTime)

        return navigationBarId == barId && currentTimeInSeconds <= displayEndTimeInSeconds && displayStartTimeInSeconds <= currentTimeInSeconds
    }
}
