/*
 * A Gson response whose payload is AnnouncementListData, inherited from DataResponse. The "detail"
 * key fills errorDetail, which stays empty when the key is absent.
 */
package com.ixtefen.sdk.android.announcement.api

import com.google.gson.annotations.SerializedName

import com.ixtefen.sdk.android.announcement.model.AnnouncementListData
import com.ixtefen.sdk.android.model.DataResponse

internal class AnnouncementListResponse : DataResponse<AnnouncementListData>() {
    @SerializedName("detail")
    private var errorDetail: String = ""
}
