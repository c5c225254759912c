package resolver

import android.content.Context
import android.content.pm.PackageInfo
import com.ixtefen.sdk.android.app.AppManager

/** Finds the installed TikTok app (platform 15) that a share goes to. */
class TargetAppResolver private constructor() {
    /** The installed TikTok package, or null when none is installed. */
    fun find(context: Context): PackageInfo? = AppManager.getInstalledPackageName(15)
        .takeIf { it.isNotEmpty() }
        ?.let { runCatching { context.packageManager.getPackageInfo(it, 0) }.getOrNull() }

    companion object {
        val instance = TargetAppResolver()
    }
}
