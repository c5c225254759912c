package com.ixtefen.sdk.android

import android.app.Application
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.utils.DeviceUtils
import com.ixtefen.sdk.android.utils.MetaDataProvider
import kotlin.jvm.JvmStatic

object MSDK {

    const val VERSION_NAME = "5.11.0"

    /**
     * Assigned only by MSDKInitializer.create; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var application: Application
        internal set

    /**
     * Volatile so a configs object swapped on one thread is seen by others; replace it whole via
     * newBuilder().
     */
    @Volatile
    @JvmStatic
    var configs = MSDKConfigs.Builder().build()

    @JvmStatic
    val deviceID: Long
        get() = DeviceUtils.getDeviceId()

    @JvmStatic
    fun isPlatformAppInstalled(platformType: Int): Boolean {
        return AppManager.isInstalled(platformType)
    }

    @JvmStatic
    fun getChannelSource(): Int {
        return MetaDataProvider.channelSource
    }

    enum class Environment(val value: Int) {
        PRODUCTION(0),
        TEST(1),
        DEV(2),
        ;

        companion object {
            // Unknown values fall back to TEST.
            @JvmStatic
            fun fromValue(value: Int): Environment {
                return entries.firstOrNull { it.value == value } ?: TEST
            }
        }
    }

}
