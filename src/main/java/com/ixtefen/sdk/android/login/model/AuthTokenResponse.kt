/*
 * Gson model that adds a refresh token, refresh expiry and error string to the BaseTokenResponse
 * fields.
 */
package com.ixtefen.sdk.android.login.model

import com.google.gson.annotations.SerializedName

class AuthTokenResponse : BaseTokenResponse() {

    @SerializedName("refresh_token")
    val refreshToken: String? = null

    @SerializedName("refresh_expiry_time")
    val refreshExpiryTimeInSeconds: Long = 0

    @SerializedName("error")
    val error: String? = null
}
