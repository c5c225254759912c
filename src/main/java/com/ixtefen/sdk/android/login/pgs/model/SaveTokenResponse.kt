/*
 * Gson model for a save result. resultCode stays -1000 when absent.
 */
package com.ixtefen.sdk.android.login.pgs.model

import com.google.gson.annotations.SerializedName

class SaveTokenResponse {

    @SerializedName("result")
    val resultCode: Int = -1000

    @SerializedName("error")
    val error = ""
}
