package com.ixtefen.sdk.android.share.instagram.handler

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.utils.ShareUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handler for sharing image content to Instagram.
 *
 * This handler processes [ShareImageContent] and shares it to Instagram
 * using the Instagram sharing Intent. The image can be provided as:
 * - Image data ([ShareImageContent.imageData])
 * - Local file path ([ShareImageContent.filePath])
 * - Drawable resource ID ([ShareImageContent.imageRes])
 *
 * @param activity The Android Activity context.
 * @param activityResultCaller The caller used to register for activity results.
 */
internal class InstagramImageContentHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : AbsInstagramShareContentHandler<ShareImageContent>(activity, activityResultCaller) {

    override fun share(content: ShareImageContent) {
        // Main.immediate runs the body without an extra dispatch when already on the main thread.
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            // -5 is the Instagram platform type
            val pkg = AppManager.getInstalledPackageName(-5)
            if (pkg.isEmpty()) {
                callback?.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
                return@launch
            }
            // At least one source is required. An imageRes of 0 counts as absent, because 0 is
            // never a valid resource ID.
            if (content.filePath.isNullOrEmpty() && content.imageRes == 0 && content.imageData == null) {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }
            val uri = content.getImageUri("ig_share_image")
            // A source can be present and still fail to convert. That case is reported as invalid
            // parameters too.
            if (uri == null) {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }
            // Read access is granted explicitly so the receiving app can open the content URI;
            // otherwise it cannot read the image.
            activity.grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val intent = ShareUtils.obtainIntentForImageSharing(uri)
            intent.setPackage(pkg)
            intent.setFacebookAppId()

            // Only launch failures are reported here. The success callback comes later through
            // onActivityResult.
            val result = activityResultLauncher.launchSafely(intent)
            if (result is Result.Failure) {
                callback?.onResult(result)
            }
        }
    }
}
