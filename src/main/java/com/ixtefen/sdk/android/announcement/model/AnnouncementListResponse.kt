/*
 * Gson-mapped body of the announcement list response: an error, its detail, a result code and the
 * list data.
 */
package com.ixtefen.sdk.android.announcement.model

import com.ixtefen.sdk.android.model.ResponseCode
import com.google.gson.annotations.SerializedName

internal class AnnouncementListResponse {
    @SerializedName("error")
    var error: String? = null

    @SerializedName("detail")
    var errorDetail: String? = null

    @SerializedName("code")
    @ResponseCode
    var code: Int = -1000

    @SerializedName("data")
    var data = AnnouncementListData()
}
