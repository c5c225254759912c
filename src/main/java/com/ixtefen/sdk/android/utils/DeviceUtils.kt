/*
 * Gathers device facts for the SDK: model, brand, a stable numeric device id, memory and disk
 * figures formatted for display, form factor, emulator check, CPU count and heap limit, plus a
 * clipboard helper that reports its outcome in a toast. The device id is derived once from the
 * Android ID and IMEI, then stored in encrypted preferences and read back afterwards. Getters
 * re-query the system on each access.
 */
package com.ixtefen.sdk.android.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.ActivityManager.MemoryInfo
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.format.Formatter
import android.widget.Toast
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.R
import evlenex.EncryptedPreferences
import java.util.Locale
import java.util.UUID
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object DeviceUtils {
    private const val DEVICE_ID = "DEVICE_ID"
    private const val SP_NAME = "SERVICE_PREF"

    fun getDeviceName(): String {
        return Build.MODEL
    }

    fun getBrandName(): String {
        return Build.MANUFACTURER
    }

    /**
     * A new EncryptedPreferences wrapper over the SERVICE_PREF file is built on each access.
     */
    private val sharedPreference: SharedPreferences
        get() {
            val context = MSDK.application
            return EncryptedPreferences(context, SP_NAME).getPreferences()
        }

    private val cachedDeviceId: Long
        get() = sharedPreference.getLong(DEVICE_ID, -1)

    private fun saveDeviceId(deviceId: Long) {
        sharedPreference.edit().putLong(DEVICE_ID, deviceId).apply()
    }

    /**
     * Only a positive stored value is reused; otherwise the id is computed as 31 *
     * hashId(androidId) + hashId(imei), made non-negative with abs and saved, so later reads
     * return that same number.
     */
    val deviceId: Long
        get() {
            val cachedDeviceId = cachedDeviceId
            if (cachedDeviceId > 0) {
                return cachedDeviceId
            }
            val context = MSDK.application
            val combinedHash = 31 * hashId(getAndroidId(context)) + hashId(getImei(context))
            return abs(combinedHash).also(::saveDeviceId)
        }

    /**
     * An empty id is replaced by a random UUID hash, so an id built from it differs between
     * computations until one is saved.
     */
    private fun hashId(id: String): Long {
        return if (id.isEmpty()) UUID.randomUUID().hashCode().toLong() else hash(id)
    }

    /**
     * Polynomial string hash from a fixed seed; for "ab" it yields 31 * (31 * seed + 97) + 98,
     * with Long arithmetic wrapping on overflow.
     */
    private fun hash(s: String): Long {
        var h: Long = 1125899906842573L
        val len = s.length
        for (i in 0 until len) {
            h = (31 * h) + s[i].code
        }
        return h
    }

    private fun getAndroidId(context: Context): String {
        return try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            ""
        }
    }

    @SuppressLint("MissingPermission")
    private fun getImei(context: Context): String {
        // Without the permission that PermissionUtils checks, the IMEI part is an empty string and
        // hashId falls back to a random value.
        if (!PermissionUtils.checkReadPhoneStatePermission(context)) return ""
        return try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            // API 26 and above read imei, older releases read deviceId; a null from either, or a
            // missing TelephonyManager, becomes an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                tm?.imei
            } else {
                tm?.deviceId
            } ?: ""
        } catch (e: SecurityException) {
            ""
        }
    }

    private val memoryInfo: MemoryInfo
        get() {
            val mi = MemoryInfo()
            val activityManager = MSDK.application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.getMemoryInfo(mi)
            return mi
        }

    private fun getFreeMemory(memoryInfo: MemoryInfo = this.memoryInfo): Long {
        return memoryInfo.availMem
    }

    /**
     * Ratio of available to total memory times 100; 2 GB free of 8 GB gives 25.0.
     */
    private fun getFreeMemoryPercent(memoryInfo: MemoryInfo = this.memoryInfo): Float {
        val availableMegs = memoryInfo.availMem.toFloat()
        val totalMegs = memoryInfo.totalMem.toFloat()
        return (availableMegs / totalMegs) * 100
    }

    val freeMemoryDisplay: String
        get() {
            // One MemoryInfo snapshot feeds both the size and the percent, giving text shaped like
            // "2.00 GB (25.00%)", with the size wording and decimal mark following the device
            // locale.
            val memoryInfo = memoryInfo
            val freeMem = Formatter.formatShortFileSize(
                MSDK.application,
                getFreeMemory(memoryInfo)
            )
            val memPercent = String.format(
                Locale.getDefault(),
                "%.2f",
                getFreeMemoryPercent(memoryInfo)
            )
            return "$freeMem ($memPercent%)"
        }

    private val diskSpaceStatus: StatFs
        get() = StatFs(Environment.getDataDirectory().path)

    val totalDiskSpace: Long
        get() {
            val statFs = diskSpaceStatus
            return statFs.blockCountLong * statFs.blockSizeLong
        }

    private fun getFreeDiskSpace(statFs: StatFs): Long {
        return statFs.availableBlocksLong * statFs.blockSizeLong
    }

    /**
     * Gets free disk space as a percentage of the total disk space
     *
     * @return float free disk space percent
     */
    private fun getFreeDiskSpacePercent(statFs: StatFs): Float {
        // Uses block counts on both sides; block size cancels, so the ratio equals available bytes
        // over total bytes.
        val availableDiskSpaceBytes = statFs.availableBlocksLong.toFloat()
        val blockCount = statFs.blockCountLong.toFloat()
        return (availableDiskSpaceBytes / blockCount) * 100
    }

    fun getFreeDiskSpaceDisplay(): String {
        val statFs = diskSpaceStatus
        // Calculate disk space related info
        val freeDiskSpace = Formatter.formatShortFileSize(
            MSDK.application,
            getFreeDiskSpace(statFs)
        )
        val percent = String.format(
            Locale.getDefault(),
            "%.2f",
            getFreeDiskSpacePercent(statFs)
        )
        return "$freeDiskSpace ($percent%)"
    }

    fun copyTextToClipboard(label: String, content: CharSequence) {
        val context = MSDK.application
        val clipData = ClipData.newPlainText(label, content)
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // runCatching keeps a clipboard failure from propagating; its message goes into the
        // failure text, or an empty string when it has none.
        val result = runCatching {
            clipboard.setPrimaryClip(clipData)
        }

        val message = if (result.isSuccess) {
            context.getString(R.string.copy_to_clipboard)
        } else {
            context.getString(
                R.string.copy_to_clipboard_failed,
                result.exceptionOrNull()?.message ?: ""
            )
        }

        // Main.immediate shows the toast on the main thread, running in place when the caller is
        // already on it.
        GlobalScope.launch(context = Dispatchers.Main.immediate, block = {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        })
    }

    val isTablet: Boolean
        get() {
            val context = MSDK.application
            // Infix and binds tighter than >=, so the size bits are masked first and both LARGE
            // and XLARGE layouts count as tablets.
            return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }

    val isEmulator: Boolean
        get() = Build.BRAND.startsWith("generic", ignoreCase = true)

    val cpuCount: Int
        get() = Runtime.getRuntime().availableProcessors()

    val maxMemory: Int
        get() = (Runtime.getRuntime().maxMemory() / 1024).toInt()
}
