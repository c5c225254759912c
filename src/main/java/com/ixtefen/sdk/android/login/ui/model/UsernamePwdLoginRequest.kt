/*
 * Gson body for a name-and-password login, with each property written under its SerializedName
 * key. Only name and password must be given; source and app_id default to BuildInfo values read at
 * construction.
 */
package com.ixtefen.sdk.android.login.ui.model

import com.ixtefen.sdk.android.login.api.LoginScenario as LoginType
import app.device.BuildInfo
import com.google.gson.annotations.SerializedName

internal class UsernamePwdLoginRequest(
    @SerializedName("source") private val source: Int = BuildInfo.getSourceId(),
    @SerializedName("client_type") private val clientType: Int = 2,
    @SerializedName("response_type") private val responseType: String = "token",
    @SerializedName("login_scenario") private val scenario: String = LoginType.NORMAL.value,
    @SerializedName("app_id") private val appId: Int = BuildInfo.getAppId(),
    @SerializedName("name") private val name: String,
    @SerializedName("password") private val password: String,
)
