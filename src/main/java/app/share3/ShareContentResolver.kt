/*
 * Converts image or video share content into URI strings for a share intent. Each resolved URI is
 * granted read permission for two hard-coded package names before it is returned. The single-item
 * methods use only the first image or video and fail with INVALID_PARAMS and a message when it is
 * absent or cannot be resolved. The multi-item methods skip items that fail to resolve and keep at
 * most 12 URIs. They fail only when none resolve.
 */
package app.share3

import app.media.ImageCollection as ImageShareContent
import app.media.VideoCollection as VideoShareContent

import app.callback.SdkCore
import app.callback.Result2

import msdk.ShareErrorCode

import android.content.Intent
import android.net.Uri

import app.net.helpers.ErrorFactory

import media.paths.BitmapPathResolver
import media.paths.VideoPathResolver

// Turns share content into URI strings with read access granted to the target apps.
object ShareContentResolver {
  /**
   * Both grants use the same URI, which is returned unchanged so callers can chain toString on it.
   */
  private fun grantSharePermissions(uri: Uri): Uri {
    // Grant URI permissions to the target app
    val context = SdkCore.instance.application
    context.grantUriPermission("com.zhiliaoapp.musically", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.grantUriPermission("com.ss.android.ugc.trill", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    return uri
  }

  suspend fun shareImage(shareModel: ImageShareContent): Result2<List<String>> {
    val attachment = shareModel.firstImage ?: return Result2.Failure(
      ErrorFactory.create(ShareErrorCode.INVALID_PARAMS, "No image resource found")
    )
    // The cache key is fixed with a double underscore, so it differs from the key shareImages
    // builds for index 0.
    val uri = BitmapPathResolver.resolveWithCache(attachment, "tiktok_share_image__0")
        ?: return Result2.Failure(ErrorFactory.create(ShareErrorCode.INVALID_PARAMS, "Some image path is invalid"))
    return Result2.Success(listOf(grantSharePermissions(uri).toString()))
  }

  suspend fun shareVideo(shareModel: VideoShareContent): Result2<List<String>> {
    val media = shareModel.firstVideo ?: return Result2.Failure(
      ErrorFactory.create(ShareErrorCode.INVALID_PARAMS, "No video resource found")
    )
    val uri = VideoPathResolver.resolveWithCache(media, "tiktok_share_video__0")
        ?: return Result2.Failure(ErrorFactory.create(ShareErrorCode.INVALID_PARAMS, "Video path is invalid"))
    return Result2.Success(listOf(grantSharePermissions(uri).toString()))
  }

  suspend fun shareImages(shareModel: ImageShareContent): Result2<List<String>> {
    // The index comes from the original list, so each key stays tied to its position even when
    // earlier items fail.
    val resolved =
        shareModel.images.mapIndexedNotNull { index, attachment ->
          val uri =
              BitmapPathResolver.resolveWithCache(attachment, "tiktok_share_image_$index")
          uri?.let { grantSharePermissions(it).toString() }
        }.take(12)
    // An empty result covers both an empty image list and every path failing. Unlike shareImage,
    // no message is attached to the failure.
    return if (resolved.isEmpty()) Result2.Failure(ShareErrorCode.INVALID_PARAMS) else Result2.Success(resolved)
  }

  suspend fun shareVideos(shareModel: VideoShareContent): Result2<List<String>> {
    val resolved =
        shareModel.videos.mapIndexedNotNull { index, media ->
          val uri =
              VideoPathResolver.resolveWithCache(media, "tiktok_share_video_$index")
          uri?.let { grantSharePermissions(it).toString() }
        }.take(12)
    // Uses the same rules as shareImages: failed videos are skipped, at most 12 URIs are kept, and
    // an empty result is a failure without a message.
    return if (resolved.isEmpty()) Result2.Failure(ShareErrorCode.INVALID_PARAMS) else Result2.Success(resolved)
  }
}
