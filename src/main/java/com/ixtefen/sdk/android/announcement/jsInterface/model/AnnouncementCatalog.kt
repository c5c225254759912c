package com.ixtefen.sdk.android.announcement.jsInterface.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is a required constructor argument with no default, unlike AnnouncementItem.
 */
class AnnouncementCatalog(
    @c_2("id") private val id: Long,
    @c_2("display_time_start") private val displayStartTimestamp: Long,
    @c_2("catalog_title") private val catalogTitle: String
)
