package com.ixtefen.sdk.android.announcement.model

import com.google.gson.annotations.SerializedName

/**
 * A navigation bar of the announcement list as the page gets it: its id (the one announcements
 * name in navigation_bar_id) and title.
 */
open class AnnouncementBaseNavigationBar {
    @field:SerializedName("id")
    var navigationBarId: Long = 0

    @field:SerializedName("title")
    var title: String = ""
}
