/*
 * Shares an image, optionally with text, to the app whose package name AppManager resolves, all
 * inside a coroutine on the activity's lifecycle scope. Each failed check sends a Failure to the
 * callback and ends the coroutine. Otherwise an image share intent is built from the image URI,
 * restricted to that package, and launched through the base class's launcher, which reports
 * success when the activity returns.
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
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.model.fullContent
import com.ixtefen.sdk.android.share.telegram.model.TelegramShareImageContent
import com.ixtefen.sdk.android.share.utils.ShareUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class TelegramImageContentHandler(activity: Activity, activityResultCaller: ActivityResultCaller): AbsTelegramShareContentHandler<TelegramShareImageContent>(activity, activityResultCaller) {
    override fun share(content: TelegramShareImageContent) {

        //share image
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            // The main-immediate dispatcher runs this body at once when share is called on the
            // main thread. An empty package name is taken to mean the app is not installed.
            val packageName = AppManager.getInstalledPackageName(-4)
            if (packageName.isEmpty()) {
                callback?.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
                return@launch
            }

            content.image.let {
                // At least one image source is needed: a non-empty path, a non-zero resource id,
                // or image data. For example, a null path with imageRes 0 and null imageData fails
                // here.
                if (it.filePath.isNullOrEmpty() && (it.imageRes == 0) && (it.imageData == null) ) {
                    callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                    return@launch
                }

                // If the image cannot be turned into a URI, the same invalid-parameters error is
                // reported as for missing input.
                val fileUri = it.getImageUri("telegram_share_image")
                if (fileUri == null) {
                    callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                    return@launch
                }

                // Setting the package restricts the intent so that it resolves only to the app
                // found above.
                ShareUtils.obtainIntentForImageSharing(fileUri).let { intent->
                    intent.setMimeType(fileUri, FileType.IMAGE)
                    intent.setPackage(packageName)

                    // Text is optional. A null text, or one whose content, link and hashtags are
                    // all empty, leaves the intent without EXTRA_TEXT.
                    content.text?.let { textContent ->
                        if (textContent.content.isNotEmpty() || textContent.link.isNotEmpty() || textContent.hashtags.isNotEmpty() ) {
                            intent.putExtra(Intent.EXTRA_TEXT, textContent.fullContent())
                        }
                    }
                    // Only a launch failure is reported here. A successful launch is reported
                    // later, through onActivityResult.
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
