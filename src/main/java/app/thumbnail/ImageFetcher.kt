/*
 * Loads an image Uri into a Bitmap, optionally shrunk toward a target size. fetch sends http and
 * https addresses to a network path and every other Uri to the ContentResolver path; both run on
 * the IO dispatcher, log failures and return null instead of throwing. On Android P and later,
 * content Uris go through ImageDecoder with an exact size from scaleSize; otherwise decodeBitmap
 * reads the bounds first and picks a power-of-two reduction.
 */
package app.thumbnail

import kotlinx.coroutines.withContext
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.util.Size
import android.webkit.URLUtil
import app.callback.DebugHelper
import app.callback.SdkCore
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import v1.Logger2
import java.io.InputStream
import java.net.URL

class ImageFetcher : ThumbnailProvider {

    override suspend fun fetch(uri: Uri, size: Size?): Bitmap? {
        return if (URLUtil.isNetworkUrl(uri.toString())) fetchFromNetwork(
            uri,
            size
        ) else fetchFromContent(uri, size)
    }

    /**
     * Returns null, meaning no resize, when the target is null, either original side is
     * non-positive, or both target sides are non-positive. The ratio follows width for a wider
     * target, the smaller of both ratios for a square one, and height otherwise. It is capped at
     * 1, so images are never enlarged. Example: 4000x3000 toward 500x500 gives min(0.125, 0.1667)
     * = 0.125, so 500x375.
     */
    private fun scaleSize(
        originalSize: Size,
        targetSize: Size?
    ): Size? = targetSize?.let { target ->
        if (originalSize.width <= 0 ||
            originalSize.height <= 0 ||
            target.width <= 0 &&
            target.height <= 0
        ) {
            null
        } else {
            val ratio = when {
                target.width > target.height -> target.width.toFloat() / originalSize.width
                target.height <= target.width -> minOf(
                    target.width.toFloat() / originalSize.width,
                    target.height.toFloat() / originalSize.height
                )

                else -> target.height.toFloat() / originalSize.height
            }.coerceAtMost(1.0f)
            val w = (originalSize.width * ratio).toInt().coerceAtLeast(1)
            val h = (originalSize.height * ratio).toInt().coerceAtLeast(1)
            Size(w, h)
        }
    }

    /**
     * Doubles the sample size while half the original, divided by it, still covers the target on
     * both sides. Example: 4000x3000 toward 500x500 halves to 2000x1500; sizes 1 and 2 pass, but
     * at 4 the height 375 falls below 500. It returns 4, so the decode is about 1000x750. Returns
     * 1 when a target side is non-positive or the image already fits.
     */
    private fun calculateSampleSize(originalSize: Size, targetSize: Size): Int {
        return targetSize.let { t ->
            if (t.width > 0 && t.height > 0 && (originalSize.height > t.height || originalSize.width > t.width)) {
                val halfHeight = originalSize.height / 2
                val halfWidth = originalSize.width / 2
                var sampleSize = 1
                while (((halfHeight / sampleSize) >= t.height) &&
                    ((halfWidth / sampleSize) >= t.width)
                ) {
                    sampleSize *= 2
                }
                sampleSize
            } else 1
        }
    }

    private fun decodeBitmap(uri: Uri, targetSize: Size?, stream: (Uri) -> InputStream?): Bitmap? {
        if (targetSize == null) {
            return stream(uri)?.use {
                BitmapFactory.decodeStream(it)
            }
        }
        // Each pass calls stream again for a fresh InputStream, because a consumed stream cannot
        // be reread; for a network source this means one download per pass.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        stream(uri)?.use {
            BitmapFactory.decodeStream(it, null, bounds)
        }
        // If the bounds could not be read, falls back to a full-size decode.
        val originalSize = if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            Size(bounds.outWidth, bounds.outHeight)
        } else {
            return stream(uri)?.use { BitmapFactory.decodeStream(it) }
        }
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = false
            inSampleSize = calculateSampleSize(originalSize, targetSize)
        }
        return stream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    }

    private suspend fun fetchFromNetwork(
        uri: Uri,
        targetSize: Size?
    ): Bitmap? {
        return withContext(IoDispatchers.IO) {
            runCatching {
                decodeBitmap(uri, targetSize) { URL(uri.toString()).openStream() }
            }.onFailure {
                Logger2.log("failed to load $uri")
            }.getOrNull()
        }
    }

    private suspend fun fetchFromContent(
        uri: Uri,
        targetSize: Size?
    ): Bitmap? {
        val resolver = SdkCore.instance.application.contentResolver
        return withContext(IoDispatchers.IO) {
            runCatching {
                if (DebugHelper.AndroidVersion.isAtLeastPie) {
                    val src = ImageDecoder.createSource(resolver, uri)
                    ImageDecoder.decodeBitmap(src) { decoder, info, _ ->
                        info.size.run { scaleSize(this, targetSize) }
                            ?.let { decoder.setTargetSize(it.width, it.height) }
                        decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM)
                    }
                } else {
                    decodeBitmap(uri, targetSize) { resolver.openInputStream(it) }
                }
            }.onFailure { Logger2.log("decode uri to bitmap failed, $uri") }.getOrNull()
        }
    }
}
