/*
 * Device-ID request that also sends the previously issued device_id alongside app_id and data.
 */
package com.ixtefen.sdk.android.deviceId.api

import com.google.gson.annotations.SerializedName as JsonField

class DeviceIdRefreshRequest(
    data: DeviceFingerprintData,
    @JsonField("device_id")
    private val deviceId: String,
) : DeviceIdRequest(
    data = data,
)
