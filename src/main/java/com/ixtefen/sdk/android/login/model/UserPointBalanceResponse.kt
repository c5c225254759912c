/*
 * Models a point balance reply read by Gson: top-up, free and point counts as Ints, plus an error
 * string parsed by TokenErrorTypeAdapter.
 */
package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.login.api.TokenErrorTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

internal data class UserPointBalanceResponse(
    @SerializedName("total_topup") val totalTopUp: Int,
    @SerializedName("total_free") val totalFree: Int,
    @SerializedName("point") val point: Int,
    @JsonAdapter(TokenErrorTypeAdapter::class)
    @SerializedName("error") val error: String?
)
