/*
 * Each call acts on the insets controller for the current window. apply sets swipe-to-reveal
 * before hiding the bars, and subclasses may override either call.
 */
package app.result

import android.app.Activity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Hides the activity's system bars (shown again by a swipe) and brings them back.
 */
open class SystemBarsController(private val activity: Activity) {

    /**
     * Fetched again on each access, so it follows whatever window the activity holds at that
     * moment.
     */
    private val controller: WindowInsetsControllerCompat
        get() = WindowCompat.getInsetsController(activity.window, activity.window.decorView)

    open fun apply() {
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }

    open fun restore() {
        controller.show(WindowInsetsCompat.Type.systemBars())
    }
}
