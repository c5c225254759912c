package com.ixtefen.sdk.android.bind.api

import com.google.gson.annotations.SerializedName
import app.device.BuildInfo

/**
 * All fields are private, so callers cannot read them back after construction.
 */
class ExchangeGuestTokenRequestParam(
    @field:SerializedName("open_id") private val openId: String,
    @field:SerializedName("access_token") private val accessToken: String
) {
    // Always taken from the app configuration, never passed in by callers.
    @field:SerializedName("app_id")
    private val appId: String = BuildInfo.getAppId().toString()
}
