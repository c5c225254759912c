/*
 * Handles keyboard insets for a window and measures the usable display size. On Android 11+,
 * setupKeyboardInsets turns off decor fitting and adds a listener that pads the root view's bottom
 * by the IME inset. Older versions rely on ADJUST_RESIZE. getDisplaySize subtracts navigation bar
 * and cutout insets from the window bounds on Android 11+, uses the display size on older
 * versions, and returns Point(0, 0) for a null window manager.
 */
package app.net.helpers

import android.graphics.Point
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import app.callback.DebugHelper

internal fun Window.setupKeyboardInsets(rootView: View) {
    if (DebugHelper.AndroidVersion.isAndroid11OrLater) {
        WindowCompat.setDecorFitsSystemWindows(this, false)
        // The baseline is captured once, at setup, before any insets are applied.
        val initialPaddingBottom = rootView.paddingBottom
        // Bottom padding is reset to the baseline on each dispatch; otherwise each callback would
        // add the IME inset again.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v: View, insets: WindowInsetsCompat ->
            rootView.setPaddingRelative(
                rootView.paddingStart,
                rootView.paddingTop,
                rootView.paddingEnd,
                initialPaddingBottom
            )
            applyBottomInsetPadding(
                rootView,
                v,
                insets
            )
        }
    } else {
        @Suppress("DEPRECATION")
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}

// Pads the root view by the bottom inset and consumes that inset type
private fun applyBottomInsetPadding(
    rootView: View,
    v: View,
    windowInsets: WindowInsetsCompat
): WindowInsetsCompat {
    val bottomInsets =
        windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom
    rootView.setPaddingRelative(
        rootView.paddingStart,
        rootView.paddingTop,
        rootView.paddingEnd,
        rootView.paddingBottom + bottomInsets
    )
    // The IME inset is set to NONE in the returned insets, so views that receive them see no IME
    // inset.
    return WindowInsetsCompat.Builder(windowInsets)
        .setInsets(WindowInsetsCompat.Type.ime(), Insets.NONE)
        .build()
}

internal fun getDisplaySize(windowManager: WindowManager?): Point {
    return windowManager?.run {
        if (DebugHelper.AndroidVersion.isAndroid11OrLater) {
            val insets = currentWindowMetrics.windowInsets
            val navigationBars = insets.getInsets(WindowInsets.Type.navigationBars())
            var insetsCompat = Insets.toCompatInsets(navigationBars)
            // A display cutout's safe insets are merged into the navigation bar insets through
            // Insets.max.
            insets.displayCutout?.let {
                // Each side takes the larger value. For example, a nav bar bottom of 48 and a
                // cutout top of 80 give a top of 80 and a bottom of 48.
                insetsCompat = Insets.max(
                    insetsCompat,
                    Insets.of(
                        it.safeInsetLeft,
                        it.safeInsetTop,
                        it.safeInsetRight,
                        it.safeInsetBottom
                    )
                )
            }
            // For example, bounds of 1080x2400 with a top of 80 and a bottom of 48 give 1080x2272.
            val totalInsetsWidth = insetsCompat.left + insetsCompat.right
            val totalInsetsHeight = insetsCompat.top + insetsCompat.bottom
            Point(
                currentWindowMetrics.bounds.width() - totalInsetsWidth,
                currentWindowMetrics.bounds.height() - totalInsetsHeight
            )
        } else {
            Point().also {
                @Suppress("DEPRECATION")
                defaultDisplay.getSize(it)
            }
        }
    } ?: Point()
}
