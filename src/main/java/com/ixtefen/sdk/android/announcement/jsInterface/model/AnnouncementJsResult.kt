package com.ixtefen.sdk.android.announcement.jsInterface.model

import com.google.gson.annotations.SerializedName as c_2

import msdk.MsdkError

open class AnnouncementJsResult(
    @c_2("error_code")
    private var errorCode: Int? = null,
    @c_2("error_msg")
    private var errorMsg: String? = null
) {
    /**
     * A null error leaves both errorCode and errorMsg null. Otherwise its code and message are
     * copied.
     */
    constructor(error: MsdkError?) : this(error?.code, error?.message)
}
