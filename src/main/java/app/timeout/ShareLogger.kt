package app.timeout

import com.ixtefen.sdk.android.app.AppManager

/**
 * Which platform apps are installed, by platform id, through AppManager.
 */
object ShareLogger {
    @JvmStatic
    fun isEnabled(platform: Int): Boolean = AppManager.isInstalled(platform)

    /** The same check and the installed app's package ("" when none), under the names callers use. */
    fun isLoggable(platform: Int): Boolean = AppManager.isInstalled(platform)

    fun resolvePackage(platform: Int): String = AppManager.getInstalledPackageName(platform)

    fun packageFor(platform: Int): String = AppManager.getInstalledPackageName(platform)

    fun getTargetPackage(platform: Int): String = AppManager.getInstalledPackageName(platform)
}
