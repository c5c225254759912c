package com.ixtefen.sdk.android.login.guest.api

import com.google.gson.annotations.SerializedName
import app.device.BuildInfo
import com.ixtefen.sdk.android.login.LoginConstants

/**
 * Only uid and password come from the caller; every other field defaults from BuildInfo and
 * LoginConstants when the request is constructed.
 */
internal class GuestGrantRequest(
    @SerializedName("uid") private val uid: ULong,
    @SerializedName("password") private val password: String,
    @SerializedName("response_type") private val responseType: String = "token",
    @SerializedName("client_type") private val clientType: Int = 2,
    @SerializedName("client_id") private val clientId: String = BuildInfo.getClientId(),
    @SerializedName("client_secret") private val clientSecret: String = BuildInfo.getClientSecret(),
    @SerializedName("source") private val source: Int = BuildInfo.getSourceId(),
    @SerializedName("redirect_uri") private val redirectUri: String = LoginConstants.REDIRECT_URL
)
