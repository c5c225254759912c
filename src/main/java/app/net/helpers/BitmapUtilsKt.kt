/*
 * Decodes bitmaps from resources or byte arrays and returns null on OutOfMemoryError; other
 * exceptions still propagate. The suspend variant returns null at once for an empty array, and
 * otherwise decodes on IoDispatchers.IO.
 */
package app.net.helpers

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import kotlinx.coroutines.withContext

internal fun Resources.decodeResource(resId: Int): Bitmap? {
    return try {
        BitmapFactory.decodeResource(this, resId)
    } catch (_: OutOfMemoryError) {
        null
    }
}

internal fun ByteArray.decodeByteArray(): Bitmap? {
    return try {
        BitmapFactory.decodeByteArray(this, 0, size)
    } catch (_: OutOfMemoryError) {
        null
    }
}

internal suspend inline fun ByteArray.decodeBytesAsync(): Bitmap? {
    if (isEmpty()) return null
    return withContext(IoDispatchers.IO) { decodeByteArray() }
}
