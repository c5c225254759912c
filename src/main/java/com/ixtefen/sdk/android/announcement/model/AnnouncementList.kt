package com.ixtefen.sdk.android.announcement.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Open so AnnouncementListData can extend it. Both lists default to empty.
 */
open class AnnouncementList {

    @field:c_2("using_webview")
    var isUsingWebView: Boolean = false

    @field:c_2("navigation_bars")
    var navigationBars: List<AnnouncementNavigationBar> = listOf()

    @field:c_2("announcements")
    var announcements: List<AnnouncementEntity> = listOf()
}
