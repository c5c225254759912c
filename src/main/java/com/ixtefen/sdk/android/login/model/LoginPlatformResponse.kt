/*
 * Gson model listing platform ids, an empty list when absent.
 */
package com.ixtefen.sdk.android.login.model

import com.google.gson.annotations.SerializedName

class LoginPlatformResponse {

    @SerializedName("platforms")
    val platforms: List<Int> = listOf()
}
