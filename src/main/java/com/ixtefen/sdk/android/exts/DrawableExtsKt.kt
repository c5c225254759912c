/*
 * Turns drawables and image resources into bitmaps or drawables, and reshapes a ColorDrawable into
 * a rounded or oval GradientDrawable; failures come back as null rather than as exceptions.
 */
package com.ixtefen.sdk.android.exts

import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.model.ImageResource

import kotlin.ranges.coerceAtLeast

internal fun Drawable.toBitmap(
    width: Int = intrinsicWidth,
    height: Int = intrinsicHeight
): Bitmap? =
    try {
        // A drawable that may be transparent needs an alpha channel; an opaque one gets RGB_565,
        // which halves the memory per pixel.
        val config =
            if (opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565

        // Requested sizes below the intrinsic size are raised to it, so 10x10 on a 48x48 drawable
        // yields 48x48; a drawable with no intrinsic size and no requested size leaves -1, bitmap
        // creation throws, and null is returned.
        toBitmap(width.coerceAtLeast(intrinsicWidth), height.coerceAtLeast(intrinsicHeight), config)
    } catch (e: IllegalArgumentException) {
        null
    } catch (e: OutOfMemoryError) {
        null
    }

internal fun ImageResource?.toDrawable(): Drawable? {
    if (this == null) return null

    return when {
        // A nonzero resource id takes priority over imageData when both are set.
        imageRes != 0 -> ContextCompat.getDrawable(MSDK.application, imageRes)
        imageData != null -> {
            imageData.decodeBitmap()?.let {
                @Suppress("DEPRECATION") BitmapDrawable(MSDK.application.resources, it)
            }
        }
        else -> null
    }
}

/*
 * Returns a new drawable that rounds the corner of this ColorDrawable.
 */
@JvmSynthetic
internal fun ColorDrawable.toRoundedCorner(radius: Float): Drawable {
    return GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(color)
        cornerRadius = radius
    }
}

@JvmSynthetic
internal fun ColorDrawable.toCircular(): Drawable {
    return GradientDrawable().apply {
        // OVAL fills its bounds, so non-square bounds draw an ellipse rather than a circle.
        shape = GradientDrawable.OVAL
        setColor(color)
    }
}
