/*
 * Gson-filled reply; fields missing from the JSON keep 0 and an empty string, and only this class
 * can change them.
 */
package com.ixtefen.sdk.android.deviceId.api

import com.google.gson.annotations.SerializedName as JsonField

class DeviceIdResponse {
    @JsonField("next_refresh_time")
    var nextRefreshTimeInSeconds = 0L
        private set

    @JsonField("device_id")
    var deviceId = ""
        private set
}
