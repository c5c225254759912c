package com.ixtefen.sdk.android.announcement.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field defaults to an empty string, so a no-argument instance is valid.
 */
class AnnouncementPayload(
        @field:c_2("title")
        val title: String = "",
        @field:c_2("catalog_title")
        val catalogTitle: String = "",
        @field:c_2("cover")
        val imageUrl: String = "",
        @field:c_2("content")
        val content: String = ""
)
