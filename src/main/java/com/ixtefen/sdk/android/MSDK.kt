package com.ixtefen.sdk.android

import android.app.Application
import app.callback.SdkCore
import com.ixtefen.sdk.android.app.AppManager
import deviceid.DeviceIdManager
import com.ixtefen.sdk.android.utils.MetaDataProvider
import kotlin.jvm.JvmStatic

object MSDK {

    const val VERSION_NAME = "5.11.0"

    /**
     * The one application of the SDK, set at start in SdkCore; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    val application: Application
        get() = SdkCore.application

    /**
     * A view of SdkCore's one config under this version's names, so that a setting made through
     * SdkCore (and so through SdkUnity) reaches every reader here too.
     */
    @JvmStatic
    val configs: MSDKConfigs
        get() = SdkCore.configs.let {
            MSDKConfigs.Builder()
                .setDebugEnable(it.isEnabled)
                .overrideHost(it.primaryHost)
                .overrideOAuthHost(it.secondaryHost)
                .setAppKey(it.appKey)
                .setEnvironment(Environment.valueOf(it.environment.name))
                .setCloudBackupEnable(it.logConfig.isConsoleEnabled())
                .setLocalBackupEnable(it.logConfig.isFileEnabled())
                .setStorageNamePrefix(it.getPrefix())
                .setPermissionRationaleDialogEnable(it.isLogEnabled)
                .setLoadingIndicatorEnable(it.isRetryEnabled)
                .build()
        }

    @JvmStatic
    val deviceID: Long
        get() = DeviceIdManager.getDeviceId()

    @JvmStatic
    fun isPlatformAppInstalled(platformType: Int): Boolean {
        return AppManager.isInstalled(platformType)
    }

    @JvmStatic
    fun getChannelSource(): Int {
        return MetaDataProvider.getChannelSource()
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
