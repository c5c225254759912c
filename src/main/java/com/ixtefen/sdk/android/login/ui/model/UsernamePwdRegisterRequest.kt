/*
 * Gson body for registering a name and password; app_id defaults to a BuildInfo value and memo to
 * a fixed tag.
 */
package com.ixtefen.sdk.android.login.ui.model

import app.device.BuildInfo
import com.google.gson.annotations.SerializedName

internal class UsernamePwdRegisterRequest(
    @SerializedName("app_id") private val appId: Int = BuildInfo.getAppId(),
    @SerializedName("name") private val name: String,
    @SerializedName("password") private val password: String,
    @SerializedName("memo") private val memo: String = "MSDK"
)
