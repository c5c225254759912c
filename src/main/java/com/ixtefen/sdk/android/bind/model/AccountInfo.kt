/*
 * Bound account profile from JSON; the key nickname fills nickName, and gender stays a raw
 * integer.
 */
package com.ixtefen.sdk.android.bind.model

import com.google.gson.annotations.SerializedName

data class AccountInfo(
    @field:SerializedName("gender") val gender: Int,
    @field:SerializedName("nickname") val nickName: String,
    @field:SerializedName("email") val email: String,
    @field:SerializedName("icon") val icon: String
)
