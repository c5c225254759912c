package com.ixtefen.sdk.android.announcement.jsInterface.model

import com.google.gson.annotations.SerializedName as c_2

import msdk.MsdkError

/**
 * The defaults describe an unset item: id -1, timestamp 0, empty strings, and closeable true.
 */
class AnnouncementItem(
    @c_2("id") private var id: Long = -1,
    @c_2("display_time_start") private var displayStartTimestamp: Long = 0,
    @c_2("title") private var title: String = "",
    @c_2("cover") private var imageUrl: String = "",
    @c_2("content") private var content: String = "",
    @c_2("closeable") private var closeable: Boolean = true,
    error: MsdkError? = null
) : AnnouncementJsResult(error)
