/*
 * Announcement display text parsed from JSON, each string defaulting to empty when absent; the
 * JSON key cover fills imageUrl.
 */
package com.ixtefen.sdk.android.announcement.model

import com.google.gson.annotations.SerializedName

class AnnouncementPayload(
        @field:SerializedName("title")
        val title: String = "",
        @field:SerializedName("catalog_title")
        val catalogTitle: String = "",
        @field:SerializedName("cover")
        val imageUrl: String = "",
        @field:SerializedName("content")
        val content: String = ""
)
