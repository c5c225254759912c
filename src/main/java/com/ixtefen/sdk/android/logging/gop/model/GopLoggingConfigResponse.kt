/*
 * A Gson-mapped reply holding an integer status and a reason string.
 */
package com.ixtefen.sdk.android.logging.gop.model

import com.google.gson.annotations.SerializedName

data class GopLoggingConfigResponse(
    @SerializedName("status")
    val status: Int,
    @SerializedName("reason")
    val reason: String,
)
