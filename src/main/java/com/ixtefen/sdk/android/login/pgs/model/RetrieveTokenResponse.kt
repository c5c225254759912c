/*
 * Gson model wrapping a list of RecallTokenResponse entries and an error string, both empty by
 * default.
 */
package com.ixtefen.sdk.android.login.pgs.model

import com.google.gson.annotations.SerializedName
import com.ixtefen.sdk.android.login.pgs.api.response.RecallTokenResponse

class RetrieveTokenResponse {

    @SerializedName("tokens")
    val tokens: List<RecallTokenResponse> = listOf()

    @SerializedName("error")
    val error = ""
}
