/*
 * Binding-status response: bound accounts, available platform codes as integers, and an error
 * string that may be null.
 */
package com.ixtefen.sdk.android.bind.model

import com.google.gson.annotations.SerializedName

data class BindPlatformInfoResponse(
    @field:SerializedName("bounded_accounts") val boundedAccounts: List<BoundedAccount>,
    @field:SerializedName("available_platforms") val availablePlatforms: List<Int>,
    @field:SerializedName("error") val error: String?
)
