package com.ixtefen.sdk.android.bind.api

import com.google.gson.annotations.SerializedName as c_2
import app.device.BuildInfo

/**
 * All fields are private, so callers cannot read them back after construction.
 */
class ExchangeGuestTokenRequestParam(
    @field:c_2("open_id") private val openId: String,
    @field:c_2("access_token") private val accessToken: String
) {
    // Always taken from the app configuration, never passed in by callers.
    @field:c_2("app_id")
    private val appId: String = BuildInfo.getAppId().toString()
}
