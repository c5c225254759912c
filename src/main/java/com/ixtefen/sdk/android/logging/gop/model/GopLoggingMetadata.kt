/*
 * Builds a snapshot of device, locale, network, memory, storage, SDK and app details for a logging
 * event, and flattens it into a parameter map. Callers may set the constructor values, which
 * default to null. Each private field below is computed from helper objects when the instance is
 * constructed, so copy() re-reads them all. toParamMap walks the declared fields by reflection and
 * keys each value by its SerializedName.
 */
package com.ixtefen.sdk.android.logging.gop.model

import com.google.gson.annotations.SerializedName
import app.callback.DebugHelper
import app.callback.SdkCore
import app.device.BuildInfo
import app.device.DeviceResourceInfo
import app.device.LocaleUtils
import app.device.NetworkUtils
import app.device.PackageUtils
import deviceid.DeviceIdManager
import deviceid.DeviceInfo

/**
 * Metadata class for logging event
 */
data class GopLoggingMetadata(
    @SerializedName("macAddress")
    val macAddress: String? = null,
    @SerializedName("location")
    val location: String? = null,
    @SerializedName("orientation")
    val orientation: String? = null,
    @SerializedName("is_rooted")
    val isRooted: Int? = null,
    @SerializedName("open_id")
    val openId: String? = null,
    @SerializedName("login_platform")
    val loginPlatform: String? = null,
    @SerializedName("login_platform_app_installed")
    val loginPlatformAppInstalled: Int? = null,
) {

    /**
     * The locale is read once so that language, locale and country all come from the same locale.
     * It has no SerializedName, so toParamMap leaves it out. Fields in the class body are outside
     * the data-class equals, hashCode and toString.
     */
    private val displayLocale = LocaleUtils.getCurrentLocale()

    @SerializedName("os")
    private val os: String = DebugHelper.AndroidVersion.let {
        "Android ${it.releaseVersion} (API ${it.sdkInt})"
    }

    @SerializedName("device")
    private val device: String = DeviceInfo.modelSafe

    @SerializedName("brand")
    private val brand: String = DeviceInfo.manufacturerSafe

    @SerializedName("language")
    private val language: String = displayLocale.displayLanguage

    @SerializedName("locale")
    private val locale: String = with(LocaleUtils) { displayLocale.toStringCompat() }

    @SerializedName("country")
    private val country: String = displayLocale.displayCountry

    @SerializedName("network")
    private val network: String = NetworkUtils.getConnectionTypeName()

    @SerializedName("free_memory")
    private val freeMemory: String = DeviceResourceInfo.memorySummary()

    @SerializedName("free_disk_space")
    private val freeDiskSpace: String = DeviceResourceInfo.storageSummary()

    @SerializedName("msdk_version")
    private val msdkVersion: String = SdkCore.getVersionName()

    @SerializedName("msdk_env")
    private val msdkEnv: String = SdkCore.configs.environment.name

    @SerializedName("app_id")
    private val appId: String = BuildInfo.getAppId().toString()

    @SerializedName("app_version")
    private val appVersion: String = PackageUtils.getCurrentVersionName()

    @SerializedName("app_name")
    private val appName: String = PackageUtils.getAppName()

    @SerializedName("device_id")
    private val deviceId: String = DeviceIdManager.getDeviceId().toString()

    fun toParamMap(): Map<String, Any> {
        // The declared fields include both the constructor properties and the private body fields.
        val fields = GopLoggingMetadata::class.java.declaredFields
        return buildMap {
            fields.forEach {
                // If reading one field throws, that field is dropped and the other fields are
                // still added.
                try {
                    val annotation = it.getAnnotation(SerializedName::class.java)
                    val name = annotation?.value
                    val value = it.get(this@GopLoggingMetadata)
                    // A field with no annotation, or a blank name, is skipped. A null value is
                    // also skipped, so unset constructor values never show up in the map.
                    if (!name.isNullOrEmpty() && value != null) {
                        put(name, value)
                    }
                } catch (_: Exception) {
                }

            }
        }
    }
}
