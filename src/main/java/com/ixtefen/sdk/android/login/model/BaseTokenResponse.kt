/*
 * Shared Gson model for token responses, extended by AuthTokenResponse and RecallTokenResponse.
 * Keys missing from the JSON leave the empty or zero defaults.
 */
package com.ixtefen.sdk.android.login.model

import com.google.gson.annotations.SerializedName

open class BaseTokenResponse {
    @SerializedName("open_id")
    val openId: String = ""

    @SerializedName("access_token")
    val accessToken: String = ""

    @SerializedName("create_time")
    val createTimestamp: Long = 0

    @SerializedName("expiry_time")
    val expiryTimeInSeconds: Long = 0

    @SerializedName("main_active_platform")
    val primaryPlatform: Int = 0

    @SerializedName("platform")
    val platform: Int = 0
}
