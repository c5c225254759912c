package com.ixtefen.sdk.android.login.guest.api

import com.google.gson.annotations.SerializedName
import app.device.BuildInfo
import session.SessionConfig

/**
 * Only uid and password come from the caller; every other field defaults from BuildInfo and
 * SessionConfig when the request is constructed.
 */
internal class GuestGrantRequest(
    @SerializedName("uid") private val uid: ULong,
    @SerializedName("password") private val password: String,
    @SerializedName("response_type") private val responseType: String = "token",
    @SerializedName("client_type") private val clientType: Int = 2,
    @SerializedName("client_id") private val clientId: String = BuildInfo.clientId(),
    @SerializedName("client_secret") private val clientSecret: String = BuildInfo.clientSecret(),
    @SerializedName("source") private val source: Int = BuildInfo.source(),
    @SerializedName("redirect_uri") private val redirectUri: String = SessionConfig.redirectUri()
)
