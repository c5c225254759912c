/*
 * Gson-mapped reply to guest registration: an optional error string and a uid read through
 * ULongJsonAdapter.
 */
package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.gson.ULongJsonAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

class RegisterGuestResponse {

    @SerializedName("error")
    var error: String? = null

    @SerializedName("uid") @JsonAdapter(ULongJsonAdapter::class)
    var uid: String = ""
}
