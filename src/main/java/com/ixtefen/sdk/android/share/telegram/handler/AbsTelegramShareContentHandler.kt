/*
 * Provides the shared base for the share handlers in this package. At construction it registers a
 * StartActivityForResult launcher with the given caller and passes itself as the callback.
 * Whenever a launched share activity returns, it reports success through the inherited callback.
 */
package com.ixtefen.sdk.android.share.telegram.handler

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent

internal sealed class AbsTelegramShareContentHandler<T: ShareContent>(protected val activity: Activity, activityResultCaller: ActivityResultCaller): ShareContentHandler<T>(), ActivityResultCallback<ActivityResult> {

    /**
     * The launcher is registered during construction, so handlers must be created while the caller
     * still accepts registrations, and every subclass launches through this one launcher.
     */
    protected val activityResultLauncher: ActivityResultLauncher<Intent> = activityResultCaller.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), this
    )

    override fun onActivityResult(result: ActivityResult) {
        // The result code and data are not inspected, so any return, including a cancelled share,
        // is reported as SUCCESS.
        callback?.onResult(Result.SUCCESS)
    }
}
