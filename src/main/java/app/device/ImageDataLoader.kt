/*
 * Resolves file paths, MIME types and thumbnails for shared content URIs, using the SDK's
 * application context. getMimeTypeInBackground runs on the IO dispatcher and falls back through
 * its sources in turn: the resolved path through FileExporter, then the content resolver, then
 * Files.probeContentType on Oreo or newer.
 */
package app.device

import android.net.Uri
import android.util.Size
import app.callback.DebugHelper.AndroidVersion
import app.callback.SdkCore
import app.thumbnail.ThumbnailProvider as ThumbnailFetcher
import app.thumbnail.ThumbnailFetcherFactory
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import kotlinx.coroutines.withContext
import msdk.ShareType
import java.nio.file.Files
import java.nio.file.Paths

object ImageDataLoader {

	suspend fun probeType(uri: Uri, type: ShareType): String? {
		return ContentPathResolver(SdkCore.application).resolvePath(uri, type)
	}

	suspend fun probeTypeAlt(uri: Uri, type: ShareType): String? {
		return ContentPathResolver(SdkCore.application).resolveUriPath(uri, type)
	}

	suspend fun getMimeTypeInBackground(uri: Uri?, type: ShareType): String? = withContext(IoDispatchers.IO) {
		if (uri == null) {
			return@withContext null
		}
		val path = probeType(uri, type)
		var mime: String? = FileExporter.getMimeType(path)
		if (mime == null) {
			mime = SdkCore.application.contentResolver.getType(uri)
		}
		// The NIO probe needs API 26, and any exception it throws becomes null.
		if (mime.isNullOrEmpty() && AndroidVersion.isAtLeastOreo) {
			mime = runCatching {
				Files.probeContentType(Paths.get(uri.path))
			}.getOrNull()
		}
		return@withContext mime
	}

	suspend fun loadThumbnail(uri: Uri, size: Size? = null): Any? {
		// Returns null when the factory has no image fetcher.
		val fetcher: ThumbnailFetcher = ThumbnailFetcherFactory.fetcherFor(ShareType.IMAGE) ?: return null
		return fetcher.fetch(uri, size)
	}
}
