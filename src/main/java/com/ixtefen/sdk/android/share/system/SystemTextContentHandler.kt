/*
 * Shares plain text through the system chooser, with an optional title and thumbnail preview.
 * share runs on the activity's lifecycle scope and rejects empty text. It then builds a send
 * intent, adds the title and preview image as clip data when a title is set, and launches a
 * chooser. A failed launch goes to callback; a successful one calls registerUserSelectionReceiver.
 */
package com.ixtefen.sdk.android.share.system

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.VisibleForTesting
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.withCauseMessage
import app.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.model.SystemShareTextContent
import com.ixtefen.sdk.android.share.utils.ShareUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * @suppress
 */
internal class SystemTextContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : AbsShareSheetContentHandler<SystemShareTextContent>() {

    /**
     * Registered at construction with this handler as the result callback. The Activity Result API
     * needs registration before the caller reaches STARTED, so the handler must be created early.
     */
    private val activityResultLauncher = activityResultCaller.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        this
    )

    @Suppress("LongMethod")
    override fun share(content: SystemShareTextContent) {
        // Main.immediate runs the block at once when already on the main thread, so validation and
        // launch happen without a redispatch.
        getLifecycleScope(activity).launch(Dispatchers.Main.immediate) {
            if (content.sharingContent.isEmpty()) {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }
            val shareIntent = ShareUtils.obtainIntentForTextSharing(content.sharingContent)
            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // The preview image is attached only when a title is given; an image without a title
            // is ignored.
            if (content.previewTitle.isNotEmpty()) {
                shareIntent.putExtra(Intent.EXTRA_TITLE, content.previewTitle)
                // attach the preview image uri as clip data
                setupPreviewImage(shareIntent, content)
            }
            val chooserIntent = createChooser(shareIntent)
            when (val result = activityResultLauncher.launchSafely(chooserIntent)) {
                is Result.Success -> {
                    registerUserSelectionReceiver()
                }

                is Result.Failure -> {
                    callback?.onResult(result)
                }
            }
        }
    }

    @VisibleForTesting
    suspend fun setupPreviewImage(
        shareIntent: Intent,
        content: SystemShareTextContent
    ) {
        val previewImage = content.previewImage
        // Returns without clip data when no source is set, e.g. filePath null, imageRes 0 and
        // imageData null. If getImageUri yields null, sharing still goes ahead without a
        // thumbnail.
        if (previewImage.filePath.isNullOrEmpty() && previewImage.imageRes == 0 && previewImage.imageData == null) {
            return
        }
        previewImage.getImageUri("share_text_preview_image")?.let { previewImageUri ->
            shareIntent.clipData = ClipData.newRawUri(null, previewImageUri)
        }
    }
}
