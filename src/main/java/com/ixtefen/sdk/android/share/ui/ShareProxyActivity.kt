/*
 * Runs a share as its own activity. A caller starts it with a platform type and content passed as
 * intent extras, and the activity builds a handler that reports back through onResult. onResult
 * packs the outcome into an ActivityResult, and ActivityResultFinisher closes the activity with
 * it. The companion's deliverResult then turns that result back into a Result2 for the caller's
 * callback, so both sides must share the same extra keys.
 */
package com.ixtefen.sdk.android.share.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import app.result.ActivityResultFinisher
import app.result.ActivityResultRegistrar
import core.Platform
import app.callback.Result2
import app.callback.ResultCallback
import msdk.ErrorCodes
import msdk.MsdkError
import app.net.helpers.DestroyWatcher
import app.net.helpers.toResult
import app.share.MediaItem
import sharehandler.ShareHandlerFactory
import sharehandler.ShareHost

class ShareProxyActivity : AppCompatActivity(), ShareHost {
    private val flowHelper: ActivityResultRegistrar = ActivityResultRegistrar(this)
    private val resultFinisher: ActivityResultFinisher = ActivityResultFinisher(this)

    /**
     * Uses the class-typed read when the platform check allows it; otherwise the untyped read plus
     * a safe cast yields null for a missing or wrongly typed extra.
     */
    override val shareContent: MediaItem?
        get() = if (Platform.Version.supportsTypedExtras()) {
            intent.getParcelableExtra(EXTRA_CONTENT_KEY, MediaItem::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>(EXTRA_CONTENT_KEY) as? MediaItem
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing platform type reads as 0, which the check below rejects just like missing
        // content.
        val platformType = intent.getIntExtra(EXTRA_PLATFORM_TYPE_KEY, 0)
        val mediaContent = this.shareContent

        if (platformType == 0 || mediaContent == null) {
            this.onResult(Result2.Failure(ErrorCodes.INVALID_PARAMETER))
            return
        }

        // Cancel the pending result when the registered callback fires
        DestroyWatcher.watch(this) { onAuthComplete(this@ShareProxyActivity) }

        val handler = ShareHandlerFactory.create(this, this.flowHelper, platformType, mediaContent)
        if (handler != null) {
            // Only the first creation starts the share, so an activity recreated from saved state
            // does not launch it a second time.
            if (savedInstanceState == null) {
                handler.onContent(mediaContent)
            }
        } else {
            this.onResult(Result2.Failure(ErrorCodes.INVALID_PARAMETER))
        }
    }

    private fun onAuthComplete(activity: ShareProxyActivity) {
        activity.resultFinisher.cancel()
    }

    override fun onResult(result: Result2<*>) {
        // -1 and 0 are the values of Activity.RESULT_OK and RESULT_CANCELED; only a failure
        // carries data, with its error stored under RESULT_ERROR_KEY.
        val proxy: ActivityResult = when (result) {
            is Result2.Success -> ActivityResult(-1, null)
            is Result2.Failure -> ActivityResult(0, Intent().putExtra(RESULT_ERROR_KEY, result.error))
        }

        this.resultFinisher.finishWithResult(proxy)
    }

    companion object {
        private const val EXTRA_PLATFORM_TYPE_KEY = "EXTRA_PLATFORM_TYPE_KEY"
        private const val EXTRA_CONTENT_KEY = "EXTRA_CONTENT_KEY"

        private const val RESULT_ERROR_KEY = "RESULT_ERROR_KEY"

        fun start(activity: Activity, platformType: Int, content: MediaItem, callback: ResultCallback) {
            val intent = Intent(activity, ShareProxyActivity::class.java)
            intent.putExtra(EXTRA_PLATFORM_TYPE_KEY, platformType)
            intent.putExtra(EXTRA_CONTENT_KEY, content)

            val result = ActivityResultFinisher.launch(activity, intent) {
                deliverResult(callback, it as ActivityResult)
            }

            // A launch that fails is reported straight to the callback, because no activity result
            // will ever arrive for it.
            if (result is Result2.Failure) {
                callback.onResult(result)
            }
        }

        private fun deliverResult(callback: ResultCallback, activityResult: ActivityResult) {
            // The error stays null when the result has no data or no error extra.
            val error: MsdkError? = activityResult.data?.let { data ->
                if (Platform.Version.supportsTypedExtras()) {
                    data.getSerializableExtra(RESULT_ERROR_KEY, MsdkError::class.java)
                } else {
                    data.getSerializableExtra(RESULT_ERROR_KEY) as? MsdkError
                }
            }

            val result = activityResult.toResult(Result2.success.data, error)
            callback.onResult(result)
        }
    }
}
