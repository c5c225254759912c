/*
 * Gson target for a registration reply: uid is read from sgs_uid through ULongJsonAdapter and
 * stays empty when absent.
 */
package com.ixtefen.sdk.android.login.ui.model

import com.ixtefen.sdk.android.gson.ULongJsonAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

internal class UsernamePwdRegisterResponse {
    @SerializedName("sgs_uid")
    @JsonAdapter(ULongJsonAdapter::class)
    var uid: String = ""
        private set
}
