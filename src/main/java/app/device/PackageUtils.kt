package app.device

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import androidx.core.content.pm.PackageInfoCompat
import app.callback.DebugHelper
import app.callback.SdkCore

object PackageUtils {
    fun getAppName(): String {
        val context = SdkCore.application
        val applicationInfo: ApplicationInfo = context.applicationInfo
        // loadLabel falls back to the package name when the app declares no label.
        val appName = applicationInfo.loadLabel(context.packageManager).toString()
        return appName
    }

    fun getCurrentVersionName(): String {
        val context = SdkCore.application
        val packageName = context.packageName
        return getVersionName(packageName)
    }

    /**
     * Returns null when the package is not installed or is not visible to this app under package
     * visibility rules.
     */
    fun getApplicationInfo(packageName: String, flags: Int = 0): ApplicationInfo? {
        return try {
            val packageManager: PackageManager = SdkCore.application.packageManager
            if (!DebugHelper.AndroidVersion.isAndroid13OrLater) {
                @Suppress("DEPRECATION")
                // For Android 12 and below, use the deprecated method with int flags
                packageManager.getApplicationInfo(packageName, flags)
            } else {
                // For Android 13 and above, use getApplicationInfo with ApplicationInfoFlags
                packageManager.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flags.toLong()))
            }
        } catch (ignore: PackageManager.NameNotFoundException) {
            null
        }
    }

    private fun getPackageInfo(packageName: String, flags: Int = 0): PackageInfo? {
        return try {
            val packageManager = SdkCore.application.packageManager
            if (!DebugHelper.AndroidVersion.isAndroid13OrLater) {
                // For Android 12 (API level 32) and below, use the older method with int flags
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, flags)
            } else {
                // For Android 13 (API level 33) and above, use the newer method with PackageInfoFlags
                packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
            }
        } catch (ignore: PackageManager.NameNotFoundException) {
            return null
        }
    }

    fun getMetaData(): Bundle {
        // Falls back to an empty Bundle, so callers never handle null; missing keys simply read as
        // absent.
        return getApplicationInfo(SdkCore.application.packageName, PackageManager.GET_META_DATA)?.metaData ?: Bundle()
    }

    fun getVersionName(packageName: String): String {
        // "" when the package is not found or has no versionName.
        return getPackageInfo(packageName)?.versionName ?: ""
    }

    fun getVersionCode(packageName: String): Long {
        // PackageInfoCompat folds versionCodeMajor into the upper 32 bits where supported; 0 means
        // the package was not found.
        return getPackageInfo(packageName)?.let { PackageInfoCompat.getLongVersionCode(it) } ?: 0L
    }

    fun isHandledByThisApp(intent: Intent, flags: Int = 0): Boolean {
        // An empty result gives false; any single matching activity from this package is enough
        // for true.
        return queryActivities(intent, flags).any {
            it.activityInfo.packageName == SdkCore.application.packageName
        }
    }

    fun canResolve(intent: Intent): Boolean {
        return resolveActivity(intent) != null
    }

    fun isEnabled(packageName: String): Boolean {
        // A missing package reports false, the same as a disabled one.
        return getApplicationInfo(packageName)?.enabled ?: false
    }

    fun queryActivities(intent: Intent, flags: Int = 0): List<ResolveInfo> {
        val packageManager: PackageManager = SdkCore.application.packageManager
        return if (DebugHelper.AndroidVersion.isAndroid13OrLater) {
            // For Android 13 and above, use the new method with ResolveInfoFlags
            packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(flags.toLong()))
        } else {
            // For Android 12 and below, use the deprecated method with int flags
            @Suppress("DEPRECATION")
            packageManager.queryIntentActivities(intent, flags)
        }
    }

    fun resolveActivity(intent: Intent, flags: Int = 0): ResolveInfo? {
        val packageManager = SdkCore.application.packageManager
        return if (DebugHelper.AndroidVersion.isAndroid13OrLater) {
            // For Android 13 (API level 33) and above, use the new method with ResolveInfoFlags
            packageManager.resolveActivity(intent, PackageManager.ResolveInfoFlags.of(flags.toLong()))
        } else {
            // For Android 12 and below, use the deprecated method with int flags
            @Suppress("DEPRECATION")
            packageManager.resolveActivity(intent, flags)
        }
    }
}
