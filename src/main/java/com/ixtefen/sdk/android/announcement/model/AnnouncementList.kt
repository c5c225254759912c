/*
 * Gson-mapped base for an announcement response holding a web-view flag, navigation bars and
 * announcements; both lists start empty when the JSON omits them.
 */
package com.ixtefen.sdk.android.announcement.model

import com.google.gson.annotations.SerializedName

open class AnnouncementList {

    @field:SerializedName("using_webview")
    var isUsingWebView: Boolean = false

    @field:SerializedName("navigation_bars")
    var navigationBars: List<AnnouncementNavigationBar> = listOf()

    @field:SerializedName("announcements")
    var announcements: List<AnnouncementEntity> = listOf()
}
