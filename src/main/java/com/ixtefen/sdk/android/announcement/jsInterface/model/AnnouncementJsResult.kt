package com.ixtefen.sdk.android.announcement.jsInterface.model

import com.google.gson.annotations.SerializedName

import msdk.MsdkError

/**
 * The base class for JS announcement results, serializing error_code and error_msg, which stay
 * null when no error is given.
 */
open class AnnouncementJsResult(
    @SerializedName("error_code")
    private var errorCode: Int? = null,
    @SerializedName("error_msg")
    private var errorMsg: String? = null
) {
    /**
     * A null error maps both fields to null, and Gson leaves null fields out of its output by
     * default.
     */
    constructor(error: MsdkError?) : this(error?.code, error?.message)
}
