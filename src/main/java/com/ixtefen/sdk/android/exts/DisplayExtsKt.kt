/*
 * Looks up the default display and converts dp and sp values to pixels; the dp and sp conversions
 * read density from MSDK.application, so they use the application's metrics rather than those of
 * any particular activity.
 */
package com.ixtefen.sdk.android.exts

import android.app.Activity
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.util.TypedValue
import android.view.Display
import android.view.WindowManager

import com.ixtefen.sdk.android.MSDK

internal val Context.defaultDisplay: Display?
    get() {
        // From API 30 the display is taken from a display context built for the default display;
        // earlier releases read it from the WindowManager, whose defaultDisplay is deprecated.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            (getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager)
                ?.getDisplay(Display.DEFAULT_DISPLAY)
                ?.let(::createDisplayContext)
                ?.display
        } else {
            @Suppress("DEPRECATION") (
                    if (this is Activity)
                        windowManager
                    else
                        getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                    )?.defaultDisplay
        }
    }

internal val Context.screenDensity: Float
    get() = resources.displayMetrics.density

internal val Number.dp: Int
    get(): Int {
        val scale = MSDK.application.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 10 at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (this.toFloat() * scale + 0.5f).toInt()
    }

internal val Number.dpF: Float
    get(): Float {
        val scale = MSDK.application.resources.displayMetrics.density
        return this.toFloat() * scale
    }

internal val Number.sp: Float
    get(): Float {
        val s = this.toFloat()

        val displayMetrics = MSDK.application.resources.displayMetrics

        // From API 34 applyDimension applies non-linear font scaling; earlier releases scale
        // linearly by scaledDensity.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, s, displayMetrics)
        } else {
            return s * displayMetrics.scaledDensity
        }
    }
