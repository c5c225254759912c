/*
 * Full announcement response adding a version, template URL and web-view size, which only Gson or
 * copy can set, to the inherited list fields.
 */
package com.ixtefen.sdk.android.announcement.model

import com.google.gson.annotations.SerializedName

class AnnouncementListData : AnnouncementList() {

    @field:SerializedName("version")
    var version: String = ""
        private set

    @field:SerializedName("template_url")
    var templateUrl: String = ""
        private set

    /**
     * Width and height stay zero when the JSON omits them.
     */
    @field:SerializedName("webview_width")
    var webviewWidth: Int = 0
        private set

    @field:SerializedName("webview_height")
    var webviewHeight: Int = 0
        private set

    /** True when the list holds an announcement (an empty list shows no dialog). */
    val hasContent: Boolean
        get() = announcements.isNotEmpty()

    /**
     * Copies each field, but the copy shares this object's list instances; reassigning a list on
     * either object leaves the other unchanged.
     */
    fun copy(): AnnouncementListData = AnnouncementListData().also {
        it.version = version
        it.templateUrl = templateUrl
        it.webviewWidth = webviewWidth
        it.webviewHeight = webviewHeight
        it.isUsingWebView = this.isUsingWebView
        it.navigationBars = this.navigationBars
        it.announcements = this.announcements
    }
}
