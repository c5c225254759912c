/*
 * Gathers device and build identifiers into one object that Gson writes under snake_case keys as
 * the data payload of device-ID requests. Constructor values default to DeviceInfo readings taken
 * at construction, so callers normally pass nothing. The remaining identifiers need the
 * application from SdkCore and are set in init, so SdkCore.application must be usable before any
 * instance is built.
 */
package com.ixtefen.sdk.android.deviceId.api

import app.callback.SdkCore
import com.google.gson.annotations.SerializedName as JsonField
import deviceid.DeviceInfo

/**
 * Kotlin evaluates each default again for every call that omits the argument, so each instance
 * reflects DeviceInfo at the moment it was created.
 */
class DeviceFingerprintData(
    @JsonField("random_uuid")
    private val randomUUID: String = DeviceInfo.uuidSafe,
    @JsonField("fingerprint")
    private val fingerprint: String = DeviceInfo.fingerprintSafe,
    @JsonField("android_version_release")
    private val androidReleaseVersion: String = DeviceInfo.releaseSafe,
    @JsonField("android_version_sdk")
    private val androidSdkVersion: String = DeviceInfo.sdkIntSafe.toString(),
    @JsonField("model")
    private val model: String = DeviceInfo.modelSafe,
    @JsonField("brand")
    private val brand: String = DeviceInfo.manufacturerSafe,
    @JsonField("product_name")
    private val productName: String = DeviceInfo.productSafe,
    @JsonField("build_date")
    private val buildDate: String = DeviceInfo.buildTimeSafe.toString(),
    @JsonField("build_id")
    private val buildId: String = DeviceInfo.buildIdSafe,
    @JsonField("build_display")
    private val buildDisplay: String = DeviceInfo.displaySafe,
    @JsonField("cpu_abis")
    private val cpuABIs: String = DeviceInfo.supportedAbisSafe,
    @JsonField("soc_manufacturer")
    private val socManufacturer: String = DeviceInfo.socManufacturerSafe,
    @JsonField("soc_model")
    private val socModel: String = DeviceInfo.socModelSafe,
    @JsonField("hardware")
    private val hardware: String = DeviceInfo.hardwareSafe,
) {
    /**
     * This field and those below have no initializer, so init must assign each exactly once before
     * construction ends.
     */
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

    init {
        // Read once, so every lookup below receives the same application object.
        val application = SdkCore.application
        androidId = DeviceInfo.getAndroidId(application)
        gcboosterUUID = DeviceInfo.getGcboosterUuid(application)
        mqsUUID = DeviceInfo.getMqsUuid(application)
        adAAID = DeviceInfo.getAdAaid(application)
        imei = DeviceInfo.getImei(
            context = application
        )
        // A single DRM provider serves both values and is closed afterwards
        DeviceInfo.drmProvider.use { drmProvider ->
            drmID = drmProvider?.deviceUniqueId.orEmpty()
            // Setting vals inside the block compiles only because use is inline and runs its block
            // exactly once; a null provider leaves both values empty.
            drmVendor = drmProvider?.vendor.orEmpty()
        }
    }
}
