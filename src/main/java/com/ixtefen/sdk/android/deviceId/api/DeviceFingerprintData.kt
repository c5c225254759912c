package com.ixtefen.sdk.android.deviceId.api

import app.callback.SdkCore
import app.json.JsonField
import deviceid.DeviceInfo

/**
 * Each default argument is evaluated when an instance is built, so every instance reads the device
 * values afresh. Numeric values are turned into strings before being stored.
 */
class DeviceFingerprintData(
    @JsonField("random_uuid")
    private val randomUUID: String = DeviceInfo.getUuidSafe(),
    @JsonField("fingerprint")
    private val fingerprint: String = DeviceInfo.getFingerprintSafe(),
    @JsonField("android_version_release")
    private val androidReleaseVersion: String = DeviceInfo.getReleaseSafe(),
    @JsonField("android_version_sdk")
    private val androidSdkVersion: String = DeviceInfo.getSdkIntSafe().toString(),
    @JsonField("model")
    private val model: String = DeviceInfo.getModelSafe(),
    @JsonField("brand")
    private val brand: String = DeviceInfo.getManufacturerSafe(),
    @JsonField("product_name")
    private val productName: String = DeviceInfo.getProductSafe(),
    @JsonField("build_date")
    private val buildDate: String = DeviceInfo.getBuildTimeSafe().toString(),
    @JsonField("build_id")
    private val buildId: String = DeviceInfo.getBuildIdSafe(),
    @JsonField("build_display")
    private val buildDisplay: String = DeviceInfo.getDisplaySafe(),
    @JsonField("cpu_abis")
    private val cpuABIs: String = DeviceInfo.getSupportedAbisSafe(),
    @JsonField("soc_manufacturer")
    private val socManufacturer: String = DeviceInfo.getSocManufacturerSafe(),
    @JsonField("soc_model")
    private val socModel: String = DeviceInfo.getSocModelSafe(),
    @JsonField("hardware")
    private val hardware: String = DeviceInfo.getHardwareSafe(),
) {
    @JsonField("android_id")
    private val androidId: String

    @JsonField("gcbooster_uuid")
    private val gcboosterUUID: String

    @JsonField("key_mqs_uuid")
    private val mqsUUID: String

    @JsonField("ad_aaid")
    private val adAAID: String

    @JsonField("imei")
    private val imei: String

    @JsonField("drm_id")
    private val drmID: String

    @JsonField("drm_vendor")
    private val drmVendor: String

    /**
     * SdkCore must already hold an application when this object is created, because every value
     * below is read from it.
     */
    init {
        val application = SdkCore.getApplication()
        androidId = DeviceInfo.getAndroidId(application)
        gcboosterUUID = DeviceInfo.getGcboosterUuid(application)
        mqsUUID = DeviceInfo.getMqsUuid(application)
        adAAID = DeviceInfo.getAdAaid(application)
        imei = DeviceInfo.getImei(
            context = application
        )
        // A single DRM provider serves both values and is closed afterwards
        DeviceInfo.getDrmProvider().use { drmProvider ->
            drmID = drmProvider?.getDeviceUniqueId().orEmpty()
            // A null DRM provider leaves both DRM fields as empty strings. The vals can be
            // assigned inside use because its block runs exactly once.
            drmVendor = drmProvider?.getVendor().orEmpty()
        }
    }
}
