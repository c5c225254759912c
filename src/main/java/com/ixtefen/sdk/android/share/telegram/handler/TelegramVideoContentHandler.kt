/*
 * Shares a video, optionally with text, to the app whose package name AppManager resolves, inside
 * a coroutine on the activity's lifecycle scope using the main-immediate dispatcher. It checks the
 * package, requires a video path or resource, and converts it to a URI. It then builds a video
 * share intent restricted to that package with the video MIME type, attaches text when any part of
 * it is non-empty, and launches it. Every failed step sends a Failure to the callback and ends the
 * coroutine, and a returned activity is reported as success by the base class.
 */
package com.ixtefen.sdk.android.share.telegram.handler

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.launchSafely
import app.net.helpers.setTypeSuspend as setMimeType
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import msdk.ShareType as FileType
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.model.fullContent
import com.ixtefen.sdk.android.share.telegram.model.TelegramShareVideoContent
import com.ixtefen.sdk.android.share.utils.ShareUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class TelegramVideoContentHandler(activity: Activity, activityResultCaller: ActivityResultCaller): AbsTelegramShareContentHandler<TelegramShareVideoContent>(activity, activityResultCaller) {
    override fun share(content: TelegramShareVideoContent) {
        //share video
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {

            // An empty package name is treated as the app not being installed.
            val telegramPackageName = AppManager.getInstalledPackageName(-4)
            if (telegramPackageName.isEmpty()) {
                callback?.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
                return@launch
            }

            content.video.let {
                // Unlike images, videos have no in-memory data option. A null or empty videoPath
                // together with videoRes 0 is rejected.
                if (it.videoPath.isNullOrEmpty() && (it.videoRes == 0)) {
                    callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                    return@launch
                }

                // If the video cannot be converted to a URI, the same invalid-parameters error is
                // reported as for missing input.
                val uri = it.getVideoUri("telegram_share_video")
                if (uri == null) {
                    callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                    return@launch
                }
                ShareUtils.obtainIntentForVideoSharing(uri).let { intent->
                    intent.setPackage(telegramPackageName)

                    intent.setMimeType(uri, FileType.VIDEO)

                    // A null text, or one whose content, link and hashtags are all empty, adds no
                    // EXTRA_TEXT to the intent.
                    content.text?.let { textContent ->
                        if (textContent.content.isNotEmpty() || textContent.link.isNotEmpty() || textContent.hashtags.isNotEmpty() ) {
                            intent.putExtra(Intent.EXTRA_TEXT, textContent.fullContent())
                        }
                    }
                    // Only a launch failure is reported here. A successful launch waits for
                    // onActivityResult in the base class.
                    activityResultLauncher.launchSafely(intent).apply {
                        if (this is Result.Failure) {
                            callback?.onResult(this)
                        }
                    }
                }
            }
        }
    }
}
