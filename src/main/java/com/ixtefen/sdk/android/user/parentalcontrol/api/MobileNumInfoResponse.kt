/*
 * Gson maps the mobile number and its update time on top of the inherited result-code fields; a
 * missing key keeps its default.
 */
package com.ixtefen.sdk.android.user.parentalcontrol.api

import com.ixtefen.sdk.android.login.model.LegacyResultCodeResponse
import com.google.gson.annotations.SerializedName

class MobileNumInfoResponse : LegacyResultCodeResponse() {
    @SerializedName("mobile_no")
    var number: String = ""

    @SerializedName("mobile_update_time")
    var lastUpdateTime: Long = 0
}
