/*
 * Gson model holding one error string, parsed by TokenErrorTypeAdapter instead of Gson's default
 * string handling.
 */
package com.ixtefen.sdk.android.login.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.ixtefen.sdk.android.login.api.TokenErrorTypeAdapter

open class HandleErrorResponse{
    @JsonAdapter(TokenErrorTypeAdapter::class)
    @SerializedName("error")
    val error: String = ""
}
