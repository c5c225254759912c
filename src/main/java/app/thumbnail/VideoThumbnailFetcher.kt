/*
 * Produces a thumbnail Bitmap for a video Uri, using 512x512 when no size is given. It first
 * resolves the Uri to a file path and asks ThumbnailUtils. If that throws or yields null, it falls
 * back to grabbing a frame with MediaMetadataRetriever. All work runs on the IO dispatcher, and
 * failures are logged and become null.
 */
package app.thumbnail

import kotlinx.coroutines.withContext
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.provider.MediaStore
import android.util.Size
import app.callback.DebugHelper
import app.callback.SdkCore
import app.device.ImageDataLoader
import msdk.ShareType
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import v1.Logger2
import java.io.File

class VideoThumbnailFetcher : ThumbnailProvider {

    override suspend fun fetch(uri: Uri, size: Size?): Bitmap? {
        val target = size ?: Size(512, 512)
        return withContext(IoDispatchers.IO) {
            runCatching {
                // The resolved value is used as a file path; Android 10 and later honor the target
                // size, while earlier releases get the fixed MINI_KIND size.
                ImageDataLoader.probeTypeAlt(uri, ShareType.VIDEO)?.run {
                    if (DebugHelper.AndroidVersion.isAndroid10OrLater) {
                        val file = File(this)
                        ThumbnailUtils.createVideoThumbnail(
                            file,
                            target,
                            null
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        ThumbnailUtils.createVideoThumbnail(
                            this,
                            MediaStore.Images.Thumbnails.MINI_KIND
                        )
                    }
                }
            }.onFailure {
                Logger2.log("decode video thumbnail failed $uri")
            }.getOrNull() ?: retrieveFrame(uri, target)
        }
    }

    private suspend fun retrieveFrame(uri: Uri, targetSize: Size): Bitmap? {
        return withContext(IoDispatchers.IO) {
            runCatching {
                extractFrame(MediaMetadataRetriever()) {
                    it.setDataSource(SdkCore.instance.application, uri)
                    // Time in microseconds; OPTION_NEXT_SYNC takes the first sync frame at or
                    // after it, scaled to the target size, while the other branch asks for a frame
                    // with neither time nor size.
                    val t = 1000L
                    targetSize.run {
                        if (DebugHelper.AndroidVersion.isAboveOreo) {
                            it.getScaledFrameAtTime(t, MediaMetadataRetriever.OPTION_NEXT_SYNC, width, height)
                        } else {
                            it.getFrameAtTime()
                        }
                    }
                }
            }.onFailure {
                Logger2.log("decode video frame failed, $uri")
            }.getOrNull()
        }
    }

    private fun extractFrame(
        retriever: MediaMetadataRetriever,
        function: (MediaMetadataRetriever) -> Bitmap?
    ): Bitmap? {
        // Either way the retriever is released after function runs, even if it throws; the use
        // form is taken only on Android 10 and later, where MediaMetadataRetriever is
        // AutoCloseable.
        return if (DebugHelper.AndroidVersion.isAndroid10OrLater) {
            retriever.use(function)
        } else {
            try {
                function(retriever)
            } finally {
                @Suppress("DEPRECATION")
                retriever.release()
            }
        }
    }
}
