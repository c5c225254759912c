package com.ixtefen.sdk.android.exts

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.withContext

/**
 * Counted in bytes: 500,000, not 512,000.
 */
const val DEFAULT_MAX_IMAGE_DATA_LENGTH = 500_000 // 500 kb

/**
 * Converts a [Bitmap] instance to a ByteArray.
 *
 * If the size of the ByteArray exceeds the maximum allowed size, it applies compression to reduce the size.
 *
 * @param maxSize The maximum size of the resulting ByteArray in bytes. Defaults to [DEFAULT_MAX_IMAGE_DATA_LENGTH].
 * @return The ByteArray representation of the [Bitmap], or null if the [Bitmap] is null.
 */
suspend fun Bitmap?.toCompressedBytes(maxSize: Int = DEFAULT_MAX_IMAGE_DATA_LENGTH): ByteArray? {
    return this?.let {
        return withContext(MSDKDispatchers.IO) {
            ByteArrayOutputStream().use { stream ->
                var quality = 85 // 0 - 100
                it.compress(Bitmap.CompressFormat.PNG, quality, stream)
                var data = stream.toByteArray()
                // PNG is lossless and ignores quality, so the retries encode as JPEG. Quality runs
                // 72, 61, 51, 43, 36, 30, 25, so there are at most seven retries. The data returned
                // can still exceed maxSize.
                while (data.size > maxSize && quality >= 30) {
                    // Without the reset, each new encoding would be appended to the previous one.
                    stream.reset()
                    quality = (quality * 0.85).toInt() // reduce the quality by 15% per iteration
                    it.compress(Bitmap.CompressFormat.JPEG, quality, stream)
                    data = stream.toByteArray()
                }
                data
            }
        }
    }
}

/**
 * Converts a [Bitmap] instance to a ByteArray.
 *
 * @return The ByteArray representation of the [Bitmap], or null if the [Bitmap] is null.
 */
suspend fun Bitmap?.toBytes(): ByteArray? {
    return this?.let {
        return withContext(MSDKDispatchers.IO) {
            ByteArrayOutputStream().use { stream ->
                it.compress(Bitmap.CompressFormat.PNG, 100, stream)
                stream.toByteArray()
            }
        }
    }
}

/**
 * Converts a [ByteArray] to a [Bitmap] instance.
 *
 * @return The decoded [Bitmap] instance, or null if the conversion fails or the original array is empty.
 */
suspend fun ByteArray.toBimap(): Bitmap? {
    // Empty input returns without switching to the IO dispatcher.
    return if (isEmpty()) {
        null
    } else {
        return withContext(MSDKDispatchers.IO) {
            this@toBimap.decodeBitmap()
        }
    }
}

/**
 * Converts a [ByteArray] to a [Bitmap] instance.
 *
 * @return The decoded [Bitmap] instance, or null if the conversion fails.
 */
fun ByteArray.decodeBitmap(): Bitmap? {
    // Undecodable data makes decodeByteArray return null. Only OutOfMemoryError is caught here.
    return try {
        BitmapFactory.decodeByteArray(this, 0, size)
    } catch (e: OutOfMemoryError) {
        null
    }
}

/**
 * Converts a [Bitmap] object to a [Drawable] object.
 *
 * @return The converted [Drawable] object, or null if the Bitmap object is null.
 */
fun Bitmap?.toDrawable(): Drawable? {
    return this?.let {
        // Application resources supply the display density used to size the drawable.
        BitmapDrawable(MSDK.application.resources, it)
    }
}

/**
 * Converts a [Bitmap] object to a [Drawable] object with a specified rounded corner radius.
 *
 * @param radius The radius of the rounded corner.
 * @return The converted [Drawable] object with rounded corners.
 */
fun Bitmap.toRoundedCorner(radius: Float): Drawable {
    return RoundedBitmapDrawableFactory.create(MSDK.application.resources, this).apply {
        cornerRadius = radius
    }
}

/**
 * Converts a [Bitmap] object to a circular [Drawable] object.
 *
 * @return The converted [Drawable] object with a circular shape.
 */
fun Bitmap.toCircular(): Drawable {
    return RoundedBitmapDrawableFactory.create(MSDK.application.resources, this).apply {
        isCircular = true
    }
}

/**
 * Executes the provided block of code on the [Bitmap] object and recycles the [Bitmap] object when the block finishes or an exception is thrown.
 *
 * @param block The block of code to execute.
 * @return The result of the block.
 */
inline fun <R> Bitmap.use(block: (Bitmap) -> R): R {
    // The bitmap is recycled on exit, so the block must not return it or keep a reference to it.
    return try {
        block(this)
    } finally {
        // The check skips a second recycle when the block has already recycled the bitmap.
        if (!isRecycled) {
            recycle()
        }
    }
}
