/*
 * Shares a video as a Facebook Reel by sending a share intent to the installed app, and reports
 * the outcome to the callback. After checking the callback and the installed app, it resolves the
 * video uri and the optional sticker uri in a main-thread coroutine bound to the activity
 * lifecycle. It then builds the intent with the app id and starts it through the launcher
 * registered at construction. A launch failure is reported at once; otherwise onActivityResult
 * reports success when the started activity returns.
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
import com.ixtefen.sdk.android.exts.launchSafely
import app.net.helpers.setDataAndTypeSuspend as setDataAndFileType
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.getLifecycle
import com.ixtefen.sdk.android.model.CommonError
import msdk.ShareType as FileType
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.facebook.exts.setFacebookAppId
import com.ixtefen.sdk.android.share.facebook.exts.setStickerUri
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareReelsContent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FacebookReelsContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) :
    ShareContentHandler<FacebookShareReelsContent>(), ActivityResultCallback<ActivityResult> {

    /**
     * Registered with this handler as its callback during construction, because AndroidX requires
     * registration before the caller reaches the started state.
     */
    private val activityResultLauncher =
        activityResultCaller.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this)

    override fun share(content: FacebookShareReelsContent) {
        // With no callback set, the call returns without sharing anything.
        val callback = callback ?: return

        // 3 is the Facebook platform type
        if (!AppManager.isInstalled(3)) {
            val error =
                CommonError.APP_NOT_INSTALLED.withCauseMessage(null)
            callback.onResult(Result.Failure(error))
            return
        }

        activity.getLifecycle().coroutineScope
            .launch(Dispatchers.Main.immediate) {
                val videoUri =
                    content.video.getVideoUri("fb_reels_video") ?: run {
                        val error =
                            CommonError.INVALID_PARAMETERS.withCauseMessage(null)
                        callback.onResult(Result.Failure(error))
                        return@launch
                    }

                val intent = Intent(INTENT_ACTION).apply {
                    setFacebookAppId()
                    setDataAndFileType(videoUri, FileType.VIDEO)
                    // The sticker is optional: a missing sticker, or one that yields no uri,
                    // passes null, which setStickerUri ignores.
                    setStickerUri(content.sticker?.getImageUri("fb_reels_sticker"))
                }

                // make sure call launchSafely in main thread instead of IO Dispatchers
                when (val result = activityResultLauncher.launchSafely(intent)) {
                    is Result.Failure -> {
                        // Only failures are forwarded here; a successful launch is reported later
                        // from onActivityResult.
                        callback.onResult(result)
                    }

                    else -> {}
                }
            }
    }

    /**
     * Every returned result maps to SUCCESS, whatever its result code, because the result is never
     * read.
     */
    override fun onActivityResult(result: ActivityResult) {
        callback?.onResult(Result.SUCCESS)
    }

    companion object {
        private const val INTENT_ACTION = "com.facebook.reels.SHARE_TO_REEL"
    }
}
