/*
 * One announcement catalog entry, serialized by Gson under snake_case keys. Its fields are private
 * and have no accessors, so Gson reflection reads them.
 */
package com.ixtefen.sdk.android.announcement.jsInterface.model

import com.google.gson.annotations.SerializedName

class AnnouncementCatalog(
    @SerializedName("id") private val id: Long,
    @SerializedName("display_time_start") private val displayStartTimestamp: Long,
    @SerializedName("catalog_title") private val catalogTitle: String
)
