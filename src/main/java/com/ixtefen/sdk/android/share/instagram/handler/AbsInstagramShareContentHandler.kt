package com.ixtefen.sdk.android.share.instagram.handler

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.utils.MetaDataProvider

/**
 * Abstract base class for Instagram share content handlers.
 *
 * This class provides common functionality for handling Instagram share operations,
 * including activity result handling and Facebook App ID extension function.
 * Concrete implementations should handle specific content types.
 *
 * @param T The type of [ShareContent] this handler can process.
 * @param activity The Android Activity context.
 * @param activityResultCaller The caller used to register for activity results.
 */
internal sealed class AbsInstagramShareContentHandler<T : ShareContent>(
    protected val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : ShareContentHandler<T>(), ActivityResultCallback<ActivityResult> {

    /**
     * Registration runs in the constructor, so each handler owns its own launcher. AndroidX
     * rejects registration once a lifecycle-owning caller has reached STARTED, so handlers must be
     * built before then.
     */
    protected val activityResultLauncher = activityResultCaller.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        this
    )

    /**
     * Any returned result is reported as success. The result code and data are never inspected.
     */
    override fun onActivityResult(result: ActivityResult) {
        callback?.onResult(Result.SUCCESS)
    }

    /**
     * Called on every share intent right before launch.
     */
    protected fun Intent.setFacebookAppId() {
        putExtra("source_application", MetaDataProvider.getFacebookAppId())
    }
}
