package com.ixtefen.sdk.android.bind.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of the guest and platform bind endpoints: result 0 and no error text mean bound.
 */
data class BindResponse(
    @field:SerializedName("result") val result: Int,
    @field:SerializedName("error") val error: String?
)
