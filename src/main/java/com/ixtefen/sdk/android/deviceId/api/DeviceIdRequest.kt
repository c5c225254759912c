/*
 * Gson request body pairing app_id, taken from BuildInfo when not passed, with the fingerprint
 * data.
 */
package com.ixtefen.sdk.android.deviceId.api

import app.device.BuildInfo
import com.google.gson.annotations.SerializedName as JsonField

open class DeviceIdRequest(
    @JsonField("app_id")
    private val appId: Int = BuildInfo.getAppId(),
    @JsonField("data")
    private val data: DeviceFingerprintData,
)
