package com.ixtefen.sdk.android.announcement.api

import com.google.gson.annotations.SerializedName as c_2

import com.ixtefen.sdk.android.announcement.model.AnnouncementListData
import com.ixtefen.sdk.android.model.DataResponse

internal class AnnouncementListResponse : DataResponse<AnnouncementListData>() {
    @c_2("detail")
    private var errorDetail: String = ""
}
