package com.ixtefen.sdk.android.announcement.jsInterface.model

import com.google.gson.annotations.SerializedName

import msdk.MsdkError

/**
 * A single announcement returned to JS. The defaults (id -1, empty text, closeable true) let a
 * caller build an error-only result by passing just error, whose code and message fill the base
 * fields.
 */
class AnnouncementItem(
    @SerializedName("id") private var id: Long = -1,
    @SerializedName("display_time_start") private var displayStartTimestamp: Long = 0,
    @SerializedName("title") private var title: String = "",
    @SerializedName("cover") private var imageUrl: String = "",
    @SerializedName("content") private var content: String = "",
    @SerializedName("closeable") private var closeable: Boolean = true,
    error: MsdkError? = null
) : AnnouncementJsResult(error)
