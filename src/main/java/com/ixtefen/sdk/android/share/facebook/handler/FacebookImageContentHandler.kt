/*
 * Shares one or more image files as a Facebook photo post through the share dialog and reports
 * early failures to the callback. The base class supplies the callback, the launcher factory and
 * the hashtag builder. Each file is turned into a uri inside a main-thread coroutine tied to the
 * activity lifecycle. The built content then goes to the launcher created with the handler.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.coroutineScope
import com.facebook.share.model.ShareContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.getLifecycle
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareImageContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FacebookImageContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) :
    FacebookShareContentHandler<FacebookShareImageContent>(activity, activityResultCaller) {

    /**
     * Built once when the handler is constructed and reused for every share call.
     */
    private val shareLauncher: ActivityResultLauncher<ShareContent<*, *>> = createShareLauncher()

    override fun share(content: FacebookShareImageContent) {
        // Without a callback nothing is shared, since no outcome could be reported.
        val callback = callback ?: return

        // Checked before any file work, so a device that cannot show the photo dialog fails at
        // once with UNSUPPORTED_OPERATION.
        if (!ShareDialog.canShow(SharePhotoContent::class.java)) {
            val error =
                CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null)
            callback.onResult(Result.Failure(error))
            return
        }

        // Main.immediate runs the block at once when already on the main thread, and the lifecycle
        // scope cancels it when the activity is destroyed.
        activity.getLifecycle().coroutineScope
            .launch(Dispatchers.Main.immediate) {
                val sharePhotoList =
                    content.images.mapIndexed { index, imageFile ->
                        val prefix = "facebook_share_image${index}"
                        SharePhoto.Builder()
                            .setImageUrl(imageFile.getImageUri(prefix))
                            .build()
                    }

                // An empty image list yields no photos and is reported as INVALID_PARAMETERS, so
                // no empty content reaches the launcher.
                if (sharePhotoList.isEmpty()) {
                    val error =
                        CommonError.INVALID_PARAMETERS.withCauseMessage(null)
                    callback.onResult(Result.Failure(error))
                    return@launch
                }

                val sharePhotoContent = SharePhotoContent.Builder()
                    .setPhotos(sharePhotoList)
                    .setShareHashtag(buildHashtag(content.hashtag))
                    .build()

                shareLauncher.launch(sharePhotoContent)
            }
    }
}
