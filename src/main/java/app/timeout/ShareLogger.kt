package app.timeout

import com.ixtefen.sdk.android.app.AppManager

/**
 * Which platform apps are installed, by platform id, through AppManager.
 */
object ShareLogger {
    @JvmStatic
    fun isEnabled(platform: Int): Boolean = AppManager.isInstalled(platform)
}
