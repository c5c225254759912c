package util

import kotlin.math.roundToInt

/**
 * Pixel counts from dimensions computed as floats (TypedValue.applyDimension), rounded to the
 * nearest pixel.
 */
object DimensionConverter {
    @JvmStatic
    fun toInt(value: Float): Int = value.roundToInt()

    @JvmStatic
    fun toPixelSize(value: Float): Int = toInt(value)
}
