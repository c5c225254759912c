/*
 * Extensions for window sizing: they pad a root view so the soft keyboard does not cover it, get a
 * WindowManager from any Context, and measure the usable window size without the navigation bars
 * or display cutout.
 */
package com.ixtefen.sdk.android.exts

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

fun Window.adjustInputResize(rootView: View) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // Turning off decor fitting makes the root view receive the keyboard insets, so its bottom
        // padding tracks the keyboard height; the other three paddings are reset to zero.
        WindowCompat.setDecorFitsSystemWindows(this, false)
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, windowInsets ->
            rootView.setPadding(
                0,
                0,
                0,
                windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            )
            // The insets are returned unconsumed, so child views still receive them.
            windowInsets
        }
    } else {
        @Suppress("DEPRECATION") setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}

val Context.windowManager: WindowManager?
    get() = if (this is Activity) {
        // Inside an Activity this resolves to the Activity's own member, not back to this
        // extension.
        windowManager
    } else {
        getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    }

fun WindowManager?.getSize(): Point {
    // A null manager yields Point(0, 0).
    if (this == null) return Point()
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowInsets = this.currentWindowMetrics.windowInsets
        val insets = windowInsets.getInsets(WindowInsets.Type.navigationBars())
        var compatInset = Insets.toCompatInsets(insets)
        windowInsets.displayCutout?.let {
            // Insets.max takes the larger value on each side, so an overlapping cutout and
            // navigation bar are not subtracted twice. For example, bounds of 1080x2400 with a 48
            // bottom bar and an 80 top cutout give 1080x2272.
            compatInset = Insets.max(
                compatInset,
                Insets.of(
                    it.safeInsetLeft, it.safeInsetTop, it.safeInsetRight, it.safeInsetBottom
                )
            )
        }

        Point(
            this.currentWindowMetrics.bounds.width() - (compatInset.left + compatInset.right),
            this.currentWindowMetrics.bounds.height() - (compatInset.top + compatInset.bottom)
        )
    } else {
        // Before Android R, the deprecated Display.getSize fills the new Point.
        Point().also(this@getSize.defaultDisplay::getSize)
    }
}

/**
 * Each read recomputes the whole size.
 */
val WindowManager.screenWidth: Int
    get() = getSize().x
val WindowManager.screenHeight: Int
    get() = getSize().y
