package com.ixtefen.sdk.android.bind.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Only error is nullable. Both lists are declared non-null.
 */
data class BindPlatformInfoResponse(
    @field:c_2("bounded_accounts") val boundedAccounts: List<BoundedAccount>,
    @field:c_2("available_platforms") val availablePlatforms: List<Int>,
    @field:c_2("error") val error: String?
)
