/*
 * Collects SDK version, environment, OS, device, locale, network, memory and disk details into an
 * ordered label-to-value map, and flattens that map into a single string.
 */
package com.ixtefen.sdk.android.model

import android.os.Build
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.wordCase
import com.ixtefen.sdk.android.utils.DeviceUtils
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.NetworkUtils
import java.util.Locale

internal class SystemInfo {

    /**
     * Each call reads the current device state again, and mapOf keeps the listed order, so the
     * labels always appear in this sequence.
     */
    fun build(): Map<String, String> {
        return mapOf(
            "MSDK version" to "5.9.1",
            "Environment" to MSDK.configs.environment.name.wordCase(),
            "OS" to "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
            "Device Id" to DeviceUtils.deviceId.toString(),
            "Device" to Build.MODEL,
            "Brand" to Build.MANUFACTURER,
            "Lang" to Locale.getDefault().displayLanguage,
            "Locale" to LocaleUtils.getLocaleStringForServer(),
            "Country" to Locale.getDefault().displayCountry,
            "Network" to NetworkUtils.getNetworkName(),
            "Free Memory" to DeviceUtils.freeMemoryDisplay,
            "Free Disk Space" to DeviceUtils.getFreeDiskSpaceDisplay(),
        )
    }

    override fun toString(): String {
        return buildString {
            // Each pair is written as key, ": ", value, and pairs are appended one after another
            // in map order with nothing between them.
            build().forEach {
                append(it.key)
                append(": ")
                append(it.value)
            }
        }
    }

}
