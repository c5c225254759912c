/*
 * Gson fills uid through ULongJsonAdapter, and the private setter keeps it read-only for other
 * code. It stays empty when absent.
 */
package com.ixtefen.sdk.android.login.guest.api

import com.ixtefen.sdk.android.gson.ULongJsonAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

class GuestRegisterResponse {
    @SerializedName("uid")
    @JsonAdapter(ULongJsonAdapter::class)
    var uid: String = ""
        private set
}
