/*
 * Runs a share to VK. share saves the content, logs the user in if needed, then builds dialog
 * parameters through a subclass and shows ShareDialog. The dialog calls back through one shared
 * callback object: it loads the user's profile, posts to the wall on the IO dispatcher, and passes
 * the final result to the handler's callback. After the activity is recreated,
 * onRestoreSavedInstanceState reattaches that callback and any pending login.
 */
package com.ixtefen.sdk.android.share.vk.handler

import android.app.Activity
import android.os.Bundle
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCause
import com.ixtefen.sdk.android.exts.withCauseMessage
import app.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.login.vk.VKAuthManager
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareDialogParams
import com.ixtefen.sdk.android.share.model.ShareError
import com.ixtefen.sdk.android.share.model.ShareUserInfo
import com.ixtefen.sdk.android.share.ui.dialog.ShareDialog
import com.ixtefen.sdk.android.share.ui.dialog.ShareDialogCallback
import com.ixtefen.sdk.android.share.vk.api.VKPhotoAttachments
import com.ixtefen.sdk.android.share.vk.api.VKUserGetCommand
import com.ixtefen.sdk.android.share.vk.api.VKVideoAttachments
import com.ixtefen.sdk.android.share.vk.api.VKWallPostCommand
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class VKShareContentHandler<T : ShareContent>(private val activity: Activity) :
    ShareContentHandler<T>() {

    /**
     * Lazy, so no auth manager is made when the user is already logged in.
     */
    private val vkAuthManager: VKAuthManager by lazy { VKAuthManager(activity) }

    /**
     * One instance serves both fresh and restored dialogs, so both report through the same
     * handler.
     */
    private val shareDialogCallback = object : ShareDialogCallback {
        override suspend fun loadUserInfoAsync(): ShareUserInfo? {
            return this@VKShareContentHandler.loadUserInfoAsync()
        }

        override suspend fun shareAsync(
            text: String, dialogParams: ShareDialogParams
        ): Result<String> {
            return sendAsync(text, dialogParams)
        }

        override fun onFinish(result: Result<String>) {
            callback?.onResult(result)
        }

    }

    override fun share(content: T) {
        // Saved before login so that a login finishing after the activity is recreated can still
        // find the content.
        saveShareContentState(activity, content)
        if (!VK.isLoggedIn()) {
            vkAuthManager.callback = Callback { result ->
                onLoggedIn(content, result)
            }
            vkAuthManager.login()
        } else {
            showShareDialog(content)
        }
    }

    private fun showShareDialog(content: T) {
        // Runs in the activity's lifecycle scope on Main.immediate, because building parameters
        // may suspend while the dialog needs the main thread.
        getLifecycleScope(activity).launch(Dispatchers.Main.immediate) {
            val dialogParams = buildShareDialogParams(content)
            // Subclasses return null when the content cannot be shown, and this is reported
            // without a cause message.
            if (dialogParams == null) {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }

            // Only a Failure from show is forwarded here; other outcomes come through
            // shareDialogCallback.
            ShareDialog().setParams(dialogParams).setShareDialogCallback(shareDialogCallback)
                .show(activity).takeIf { it is Result.Failure }?.let { error ->
                    callback?.onResult(error)
                }
        }
    }

    private fun onLoggedIn(content: T, result: Result<VKAccessToken>) {
        if (result is Result.Success) {
            showShareDialog(content)
        } else {
            // Any login result that is not a success, errors included, is reported as
            // USER_CANCELLED.
            shareDialogCallback.onFinish(Result.Failure(CommonError.USER_CANCELLED))
        }
    }

    /**
     * Any error from the request gives null rather than a failure, so the dialog can go on without
     * profile data.
     */
    private suspend fun loadUserInfoAsync(): ShareUserInfo? = withContext(MSDKDispatchers.IO) {
        when (val result = runCatchingError {
            VK.executeSync(VKUserGetCommand())
        }) {
            is Result.Success -> result.data.let {
                ShareUserInfo(it.avatarUrl, "${it.firstName} ${it.lastName}", it.screenName)
            }
            is Result.Failure -> null
        }
    }

    private suspend fun sendAsync(text: String, dialogParams: ShareDialogParams): Result<String> =
        withContext(MSDKDispatchers.IO) {
            val imageUri = dialogParams.imageUri
            // An image takes priority over a video, and with neither the post has no attachments.
            val attachments = if (imageUri != null) {
                VKPhotoAttachments(imageUri)
            } else {
                dialogParams.videoUri?.let { VKVideoAttachments(it) }
            }

            // Only the cause of the caught error is kept, wrapped in SHARE_FAILED; on success the
            // response is dropped.
            when (val result = runCatchingError {
                VKWallPostCommand(text, attachments, dialogParams.text?.link ?: "").run {
                    VK.executeSync(this)
                }
            }) {
                is Result.Success -> Result.SUCCESS
                is Result.Failure -> Result.Failure(ShareError.SHARE_FAILED.withCause(result.error.cause))
            }
        }

    override fun onRestoreSavedInstanceState(savedInstanceState: Bundle?): ShareContent? {
        // Reattached before content is read, so a restored dialog works even when no content was
        // saved.
        ShareDialog.restoreCallback(activity, shareDialogCallback)

        // With no saved content, no pending VK login is reattached.
        val content = super.onRestoreSavedInstanceState(savedInstanceState) ?: return null
        vkAuthManager.onRestoreSavedInstanceState { result ->
            onLoggedIn(content as T, result)
        }
        return content
    }

    /**
     * Return null when the content cannot be turned into dialog parameters.
     */
    protected abstract suspend fun buildShareDialogParams(shareContent: T): ShareDialogParams?

}
