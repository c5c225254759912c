/*
 * Reports free internal storage, free RAM and whether the screen is large. Each call reads fresh
 * values from StatFs, ActivityManager and the configuration of the application held by SdkCore.
 */
package app.device

import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.os.Environment
import android.os.StatFs
import android.text.format.Formatter
import app.callback.SdkCore

object DeviceResourceInfo {

    /**
     * Rebuilt on each access, so every summary reflects the data partition at call time.
     */
    private val statFs: StatFs
        get() = StatFs(Environment.getDataDirectory().path)

    private val StatFs.availableBytes: Long
        get() = availableBlocksLong * blockSizeLong

    /**
     * With 2500 of 10000 blocks free, this gives 25.0.
     */
    private val StatFs.availablePercent: Float
        get() = (availableBlocksLong.toFloat() / blockCountLong.toFloat()) * 100f

    private val ActivityManager.MemoryInfo.availableMemory: Long
        get() = availMem

    private val ActivityManager.MemoryInfo.availableMemoryPercent: Float
        get() = (availMem.toFloat() / totalMem.toFloat()) * 100f

    /**
     * Each access fills a new MemoryInfo through getMemoryInfo.
     */
    private val deviceMemoryInfo: ActivityManager.MemoryInfo
        get() = ActivityManager.MemoryInfo().also { info ->
            val am = SdkCore.application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            am.getMemoryInfo(info)
        }

    fun storageSummary(): String {
        val fs = statFs
        val size = Formatter.formatShortFileSize(SdkCore.application, fs.availableBytes)
        // The locale sets the decimal separator, so 25.0 becomes "25.00" and the result reads like
        // "1.2 GB (25.00%)".
        val percent = String.format(LocaleUtils.currentLocale, "%.2f", fs.availablePercent)
        return "$size ($percent%)"
    }

    fun memorySummary(): String {
        val memInfo = deviceMemoryInfo
        val size = Formatter.formatShortFileSize(SdkCore.application, memInfo.availableMemory)
        val percent = String.format(
            LocaleUtils.currentLocale,
            "%.2f",
            memInfo.availableMemoryPercent
        )
        return "$size ($percent%)"
    }

    /**
     * The size bits are masked out of screenLayout, and XLARGE also passes because it ranks above
     * LARGE.
     */
    val isLargeScreen: Boolean
        get() = (SdkCore.application.resources.configuration.screenLayout and
            Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
}
