/*
 * Shows the Facebook share dialog or Messenger dialog through the AndroidX activity-result API and
 * reports each outcome to the handler's callback as a Result. A subclass calls createShareLauncher
 * or createMessengerLauncher. Either one registers a fresh FacebookCallback and a result contract
 * on the single CallbackManager, so launching the returned launcher shows the dialog. The outcome
 * comes back through the CallbackManager to the FacebookCallback, which maps cancel, error and
 * success to Result values. onActivityResult does nothing. AndroidX requires launchers to be
 * registered before the caller is started, so subclasses create them during construction.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookOperationCanceledException
import com.facebook.internal.FacebookDialogBase
import com.facebook.share.Sharer
import com.facebook.share.model.ShareHashtag
import com.facebook.share.widget.MessageDialog
import com.facebook.share.widget.ShareDialog
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.utils.ShareUtils
import com.facebook.share.model.ShareContent as FacebookShareContent

internal abstract class FacebookShareContentHandler<T : ShareContent>(
    private val activity: Activity,
    private val activityResultCaller: ActivityResultCaller
) : ShareContentHandler<T>(), ActivityResultCallback<CallbackManager.ActivityResultParameters> {

    /**
     * One manager is shared by every dialog this handler registers. The FacebookCallback and the
     * result contract are both bound to it, and that binding is what routes dialog results to the
     * callback.
     */
    private val callbackManager = CallbackManager.Factory.create()

    /**
     * Each branch reads the callback property when the result arrives, not when this object is
     * built. If no callback is set at that moment, the result is dropped.
     */
    private fun buildCallback() = object : FacebookCallback<Sharer.Result> {

        override fun onCancel() {
            callback?.onResult(
                result =
                    Result.Failure(
                        error = CommonError.USER_CANCELLED.withCauseMessage(null)
                    )
            )
        }

        // Any other error becomes UNSUPPORTED_OPERATION carrying the Facebook message. If that
        // message is null, an empty cause is used instead.
        override fun onError(error: FacebookException) {
            if (error is FacebookOperationCanceledException) {
                // A cancelled dialog may also be reported as an error; treat it as a user
                // cancellation.
                callback?.onResult(
                    result =
                        Result.Failure(
                            error = CommonError.USER_CANCELLED.withCauseMessage(null)
                        )
                )
                // Returning here keeps the cancellation from also being reported as an unsupported
                // operation.
                return
            }
            callback?.onResult(
                result =
                    Result.Failure(
                        error = CommonError.UNSUPPORTED_OPERATION
                            .withCauseMessage(error.message.orEmpty())
                    )
            )
        }

        // Only Result.SUCCESS is reported. The Sharer.Result itself is not passed on.
        override fun onSuccess(result: Sharer.Result) {
            callback?.onResult(Result.SUCCESS)
        }
    }

    private fun registerForActivityResult(
        dialog: FacebookDialogBase<FacebookShareContent<*, *>, Sharer.Result>
    ): ActivityResultLauncher<FacebookShareContent<*, *>> {
        // The callback is registered on the same manager that builds the contract below, so
        // results from that contract reach it.
        dialog.registerCallback(callbackManager, buildCallback())
        // The handler itself is passed as the result callback, but its onActivityResult ignores
        // the parameters. Real delivery happens through the CallbackManager.
        return activityResultCaller.registerForActivityResult(
            dialog.createActivityResultContractForShowingDialog(callbackManager),
            this
        )
    }

    protected fun createShareLauncher(): ActivityResultLauncher<FacebookShareContent<*, *>> {
        // The cast only fits ShareDialog to the generic dialog type that registerForActivityResult
        // accepts.
        val dialog = ShareDialog(activity)
        return registerForActivityResult(
            dialog as FacebookDialogBase<FacebookShareContent<*, *>, Sharer.Result>
        )
    }

    protected fun createMessengerLauncher(): ActivityResultLauncher<FacebookShareContent<*, *>> {
        val dialog = MessageDialog(activity)
        return registerForActivityResult(
            dialog as FacebookDialogBase<FacebookShareContent<*, *>, Sharer.Result>
        )
    }

    protected fun buildHashtag(hashtag: String?): ShareHashtag {
        val builder = ShareHashtag.Builder()
            .setHashtag(ShareUtils.formatHashtag(hashtag))
        return builder.build()
    }

    override fun onActivityResult(result: CallbackManager.ActivityResultParameters) {
        /**
         * Intentionally empty: share results are delivered to the FacebookCallback registered
         * through the CallbackManager.
         */
    }
}
