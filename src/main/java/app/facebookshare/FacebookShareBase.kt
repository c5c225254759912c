package app.facebookshare

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import app.callback.Result2
import msdk.ErrorCodes
import app.net.helpers.withMessage
import app.share.MediaItem
import app.share.ShareError
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookOperationCanceledException
import com.facebook.share.model.ShareHashtag
import contract.PhotoPickerContract
import contract.VideoPickerContract
import dialog.ShareDialogRequest
import handler.BaseShareHandler
import hashtag.HashtagFactory
import helper.ShareHelper
import shareapi.ShareApiResult

/**
 * Base class for Facebook Share handlers.
 *
 * Responsibilities:
 * - Manage shared CallbackManager for Facebook SDK
 * - Handle ShareHelper result propagation
 * - Provide common share dialog launcher creation logic
 *
 * Flow:
 * 1. When share operation is called, base class starts the [ShareHelper]
 * 2. On success, [onContentReady] is called with the current content
 * 3. Subclass builds and launches Facebook share dialog
 * 4. Facebook SDK callback receives results from share dialog
 */
internal abstract class FacebookShareBase(
    private val activity: Activity,
    private val activityResultCaller: ActivityResultCaller
) : BaseShareHandler(activity) {

    /** Shared callback manager for all Facebook SDK operations */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    /** Helper whose result decides whether sharing goes on */
    private val shareHelper: ShareHelper = ShareHelper(activity, activityResultCaller)

    /**
     * The handler is set once at construction, so every start() below reports back through
     * handleShareResult.
     */
    init {
        shareHelper.setResultHandler { result -> handleShareResult(result) }
    }

    /** Entry point: starts the helper; the content is handled once it reports success. */
    override fun prepareShare(content: MediaItem) {
        // The content argument is not used here. handleShareResult reads the current content
        // through content() once the helper succeeds.
        shareHelper.start()
    }

    /**
     * Handle result from ShareHelper.
     * On success, passes the current content to [onContentReady]. On failure, propagates error.
     */
    private fun handleShareResult(result: Result2<Any>) {
        if (result is Result2.Success) {
            // If the current content is missing or is not a MediaItem, the share fails with
            // INVALID_CONTENT and onContentReady is never called.
            val shareContent = content() as? MediaItem
            if (shareContent == null) {
                callback()?.onResult(Result2.Failure(ShareError.INVALID_CONTENT.withMessage(null)))
                return
            }
            onContentReady(shareContent)
        } else {
            // Any non-success result is treated as Result2.Failure. Its error is passed on with no
            // message.
            callback()?.onResult(Result2.Failure((result as Result2.Failure).error.withMessage(null)))
        }
    }

    /**
     * Hook invoked when the helper reports success. Subclasses build the
     * media-specific SDK content and launch the actual Facebook dialog.
     * Does nothing by default.
     */
    protected open fun onContentReady(content: MediaItem) {
    }

    /**
     * Create hashtag from string.
     */
    protected fun buildHashtag(tag: String?): ShareHashtag {
        return ShareHashtag.Builder()
            .setHashtag(HashtagFactory.create(tag))
            .build()
    }

    /** Create Facebook share callback */
    private fun createShareCallback(): FacebookCallback<ShareApiResult> {
        return object : FacebookCallback<ShareApiResult> {
            override fun onCancel() {
                val cb = callback() ?: return
                cb.onResult(Result2.Failure(ErrorCodes.USER_CANCELED.withMessage(null)))
            }

            override fun onError(error: FacebookException) {
                // An SDK cancellation that arrives as an error is reported as USER_CANCELED, the
                // same as onCancel. Other errors become UNSUPPORTED_OPERATION and carry the
                // exception message, or an empty string.
                if (error is FacebookOperationCanceledException) {
                    val cb = callback() ?: return
                    cb.onResult(Result2.Failure(ErrorCodes.USER_CANCELED.withMessage(null)))
                } else {
                    val cb = callback() ?: return
                    cb.onResult(Result2.Failure(ErrorCodes.UNSUPPORTED_OPERATION.withMessage(error.message ?: "")))
                }
            }
            override fun onSuccess(t: ShareApiResult) {
                val cb = callback() ?: return
                cb.onResult(Result2.getSuccess())
            }
        }
    }

    /**
     * Create ActivityResultLauncher for share dialog.
     */
    private fun createLauncher(
        shareDialogRequest: ShareDialogRequest
    ): ActivityResultLauncher<Any> {
        // The SDK callback is registered on the shared callbackManager before the contract is
        // built from that same manager. This routes dialog results to createShareCallback.
        shareDialogRequest.registerCallback(callbackManager, createShareCallback())
        // AndroidX requires registration before the caller reaches STARTED. Subclasses therefore
        // create their launchers as property initialisers.
        return activityResultCaller.registerForActivityResult(
            shareDialogRequest.buildContract(callbackManager),
            ::handleLoginResult
        )
    }

    /**
     * Handle activity result from share dialog.
     * Reports a cancellation when the dialog returns RESULT_CANCELED.
     */
    private fun handleLoginResult(loginResult: CallbackManager.ActivityResultParameters) {
        // Only RESULT_CANCELED is reported here. Other result codes are left to the SDK callback,
        // so a success is not reported twice.
        if (loginResult.resultCode == Activity.RESULT_CANCELED) {
            val cb = callback() ?: return
            cb.onResult(Result2.Failure(ErrorCodes.USER_CANCELED.withMessage(null)))
        }
    }

    /**
     * Create share dialog launcher backed by [PhotoPickerContract].
     */
    protected fun createPhotoLauncher(): ActivityResultLauncher<Any> {
        return createLauncher(PhotoPickerContract(activity))
    }
    /** Create share dialog launcher backed by [VideoPickerContract] */
    protected fun createVideoLauncher(): ActivityResultLauncher<Any> {
        return createLauncher(VideoPickerContract(activity))
    }
}
