package com.ixtefen.sdk.android.announcement.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Adds only priority. All other fields come from AnnouncementBaseNavigationBar.
 */
class AnnouncementNavigationBar(
        @field:c_2("priority")
        val priority: Int
) : AnnouncementBaseNavigationBar()
