package com.ixtefen.sdk.android.bind.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * As a data class, equality and hashCode use all four fields.
 */
data class AccountInfo(
    @field:c_2("gender") val gender: Int,
    @field:c_2("nickname") val nickName: String,
    @field:c_2("email") val email: String,
    @field:c_2("icon") val icon: String
)
