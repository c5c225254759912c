package com.ixtefen.sdk.android.announcement.jsInterface.model

import com.google.gson.annotations.SerializedName

import com.ixtefen.sdk.android.announcement.model.AnnouncementBaseNavigationBar

/**
 * A JS result listing navigation bars under "navigation_bars". It uses the no-argument base
 * constructor, so its error fields start as null.
 */
class AnnouncementNavigationBarList(
    @SerializedName("navigation_bars")
    private var navigationBars: List<AnnouncementBaseNavigationBar> = emptyList()
) : AnnouncementJsResult()
