/*
 * Gson body for guest registration. The caller supplies only the password, and the rest is filled
 * in: client type 2, the app and source ids from BuildInfo, and the redirect URL.
 */
package com.ixtefen.sdk.android.login.guest.api

import com.google.gson.annotations.SerializedName
import app.device.BuildInfo
import com.ixtefen.sdk.android.login.LoginConstants

internal class GuestRegisterRequest(
    @SerializedName("password") private val password: String,
    @SerializedName("client_type") private val clientType: Int = 2,
    @SerializedName("app_id") private val appId: Int = BuildInfo.getAppId(),
    @SerializedName("source") private val source: Int = BuildInfo.getSourceId(),
    @SerializedName("redirect_uri") private val redirectUri: String = LoginConstants.REDIRECT_URL,
)
