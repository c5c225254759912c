/*
 * Shares a story to the installed Instagram package by building an ADD_TO_STORY intent on the
 * activity's lifecycle scope using the immediate main dispatcher. It first checks that the package
 * exists and that any supplied colors are hex strings, and each failed check ends the coroutine
 * with a Failure callback. A background video URI is preferred over a background image URI, and
 * then the sticker and color extras are added. Only launch failures are reported here; success
 * comes from the base class's onActivityResult after the launched activity returns.
 */
package com.ixtefen.sdk.android.share.instagram.handler

import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.launchSafely
import app.net.helpers.putUriExtra as putExtraUri
import app.net.helpers.setDataAndTypeSuspend as setDataAndFileType
import com.ixtefen.sdk.android.exts.isHexColor
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import msdk.ShareType as FileType
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.instagram.model.InstagramShareStoryContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.app.Activity

/**
 * Handler for sharing content to Instagram Stories.
 *
 * This handler processes [InstagramShareStoryContent] and shares it to Instagram Stories
 * using the Instagram Stories sharing Intent. It supports:
 * - Background image or video
 * - Custom sticker overlay
 * - Custom background colors (hex format)
 *
 * Content types are processed in the following order:
 * 1. Background video (highest priority)
 * 2. Background image (fallback)
 *
 * @param activity The Android Activity context.
 * @param activityResultCaller The caller used to register for activity results.
 */
internal class InstagramStoryContentHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : AbsInstagramShareContentHandler<InstagramShareStoryContent>(activity, activityResultCaller) {

    /**
     * Action string and extra keys written into the story intent.
     */
    companion object {
        private const val INSTAGRAM_STORY_ACTION = "com.instagram.share.ADD_TO_STORY"
        private const val KEY_STICKER = "interactive_asset_uri"
        private const val KEY_TOP_BACKGROUND_COLOR = "top_background_color"
        private const val KEY_BOTTOM_BACKGROUND_COLOR = "bottom_background_color"
    }

    override fun share(content: InstagramShareStoryContent) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            // -5 is the Instagram platform type
            val pkg = AppManager.getInstalledPackageName(-5)
            if (pkg.isEmpty()) {
                callback?.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
                return@launch
            }

            // A null color skips validation and is simply not sent, so only colors that are
            // supplied can fail this check.
            if (content.topBackgroundColor != null && content.topBackgroundColor?.isHexColor() == false) {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage("Invalid topBackgroundColor")))
                return@launch
            }
            if (content.bottomBackgroundColor != null && content.bottomBackgroundColor?.isHexColor() == false) {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage("Invalid bottomBackgroundColor")))
                return@launch
            }

            val intent = Intent().apply { action = INSTAGRAM_STORY_ACTION }
            intent.setPackage(pkg)
            var uri: Uri? = null
            // The video's URI is resolved first, so an image is used only when there is no video
            // or its URI resolves to null.
            content.backgroundVideo?.let { uri = it.getVideoUri("ig_share_background_video") }
            val usedVideo = uri != null
            if (uri == null) {
                content.backgroundImage?.let { uri = it.getImageUri("ig_share_background_image") }
            }
            // The type follows the URI actually chosen: video resolved gives VIDEO; video
            // unresolved but image resolved gives IMAGE; video given and neither resolved gives
            // VIDEO with a null URI; no video gives IMAGE.
            val fileType = if (content.backgroundVideo != null && (usedVideo || uri == null)) FileType.VIDEO else FileType.IMAGE
            intent.setDataAndFileType(uri, fileType)

            // Must run before launching so that the sticker and colors travel in the same intent.
            appendOptionalContents(intent, content)

            intent.setFacebookAppId()

            // A successful launch sends no callback here, which leaves the single SUCCESS report
            // to onActivityResult.
            val result = activityResultLauncher.launchSafely(intent)
            if (result is Result.Failure) {
                callback?.onResult(result)
            }
        }
    }

    /**
     * The sticker is added only when its image URI resolves, and a null URI is silently dropped
     * rather than failing the share. The colors are written unchanged, since share has already
     * checked them.
     */
    private suspend fun appendOptionalContents(intent: Intent, content: InstagramShareStoryContent) {
        content.sticker?.getImageUri("ig_share_sticker")?.let {
            intent.putExtraUri(KEY_STICKER, it)
        }
        content.topBackgroundColor?.let {
            intent.putExtra(KEY_TOP_BACKGROUND_COLOR, it)
        }
        content.bottomBackgroundColor?.let {
            intent.putExtra(KEY_BOTTOM_BACKGROUND_COLOR, it)
        }
    }
}
