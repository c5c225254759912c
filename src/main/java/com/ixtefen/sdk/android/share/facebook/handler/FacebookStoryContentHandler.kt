/*
 * Shares an image or video to Facebook Stories by building an intent with the stories action and
 * launching it through a StartActivityForResult launcher registered at construction. share first
 * checks AppManager.isInstalled. It then runs a main-thread coroutine on the activity's Lifecycle
 * scope that validates the optional background colors, picks the background media and sticker
 * URIs, sets the data, type and app id, and launches the intent. Validation and launch failures
 * are reported straight to the callback. A launched intent reports later through onActivityResult.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.coroutineScope
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.isHexColor
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.mapToResult
import app.net.helpers.setDataAndTypeSuspend as setDataAndFileType
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycle
import com.ixtefen.sdk.android.model.CommonError
import msdk.ShareType as FileType
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.facebook.exts.setFacebookAppId
import com.ixtefen.sdk.android.share.facebook.exts.setStickerUri
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareStoryContent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FacebookStoryContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : ShareContentHandler<FacebookShareStoryContent>(), ActivityResultCallback<ActivityResult> {

    companion object {

        private const val EXTRA_TOP_BACKGROUND_COLOR = "top_background_color"
        private const val EXTRA_BOTTOM_BACKGROUND_COLOR = "bottom_background_color"
        private const val INTENT_ACTION = "com.facebook.stories.ADD_TO_STORY"
    }

    /**
     * Registering during construction meets the AndroidX rule that launchers must be registered
     * before the caller is started.
     */
    private val activityResultLauncher =
        activityResultCaller.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            this
        )

    override fun share(content: FacebookShareStoryContent) {
        // Without a callback there is nowhere to report a result, so nothing is shared.
        val callback = callback ?: return
        // The install check fails fast with APP_NOT_INSTALLED before any coroutine starts.
        if (!AppManager.isInstalled(3)) {
            callback.onResult(
                Result.Failure(error = CommonError.APP_NOT_INSTALLED.withCauseMessage(null))
            )
            return
        }
        // Main.immediate runs the block at once when the caller is already on the main thread. The
        // Lifecycle scope cancels the work if the activity is destroyed.
        activity.lifecycle.coroutineScope.launch(Dispatchers.Main.immediate) {
            val intent = Intent(INTENT_ACTION)

            // setBackgroundColor has already reported the failure, so the coroutine only needs to
            // stop. Top is checked first, so if both colors are invalid only the top error is
            // reported.
            if (!intent.setBackgroundColor(
                    EXTRA_TOP_BACKGROUND_COLOR,
                    content.topBackgroundColor,
                    "Invalid topBackgroundColor"
                )
            ) {
                return@launch
            }
            if (!intent.setBackgroundColor(
                    EXTRA_BOTTOM_BACKGROUND_COLOR,
                    content.bottomBackgroundColor,
                    "Invalid bottomBackgroundColor"
                )
            ) {
                return@launch
            }

            val videoUri = content.backgroundVideo
                ?.getVideoUri("fb_story_background_video")
            // A video URI takes precedence and the image is ignored. If neither is given,
            // intentUri is null.
            val intentUri = videoUri
                ?: content.backgroundImage?.getImageUri("fb_story_background_image")

            // The type follows the chosen URI: VIDEO only when a video URI exists, otherwise
            // IMAGE, even when there is no background media at all.
            val fileType = when (videoUri != null) {
                true -> FileType.VIDEO
                else -> FileType.IMAGE
            }
            intent.setDataAndFileType(
                uri = intentUri,
                shareType = fileType
            )

            val stickerUri = content.sticker?.getImageUri("fb_story_sticker")
            intent.setStickerUri(stickerUri)

            intent.setFacebookAppId()

            // Only a failed launch is reported here. A successful launch reports through
            // onActivityResult, so the callback is not called twice.
            activityResultLauncher.launchSafely(intent)
                .takeIf { it is Result.Failure }
                ?.let(callback::onResult)
        }
    }

    /**
     * Returns false only after reporting INVALID_PARAMETERS with the given message. A null color
     * adds no extra and returns true. A valid hex color is stored under the key.
     */
    private fun Intent.setBackgroundColor(
        key: String,
        color: String?,
        errorMessage: String
    ): Boolean {
        when {
            color == null -> {
                /* do nothing */
            }

            !color.isHexColor() -> {
                callback?.onResult(
                    result = Result.Failure(
                        error = CommonError.INVALID_PARAMETERS.withCauseMessage(errorMessage)
                    )
                )
                return false
            }

            else -> putExtra(key, color)
        }
        return true
    }

    override fun onActivityResult(result: ActivityResult) {
        // Result.SUCCESS.data is passed as the success payload. How the result code maps to
        // success or failure is decided by mapToResult.
        callback?.onResult(result.mapToResult(Result.SUCCESS.data, null))
    }
}
