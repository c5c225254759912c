/*
 * Base for the WhatsApp share handlers: it registers a StartActivityForResult launcher at
 * construction and, acting as its own result callback, forwards whatever result the launched
 * activity returns to callback, so subclasses only build and launch intents.
 */
package com.ixtefen.sdk.android.share.whatsapp.handler

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.mapToResult
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent

abstract class WhatsAppShareContentHandler<T : ShareContent>(
    protected val activity: Activity,
    activityResultCaller: ActivityResultCaller,
) : ShareContentHandler<T>(), ActivityResultCallback<ActivityResult> {

    /**
     * Registration sits in the initializer because AndroidX requires registerForActivityResult
     * before the caller reaches STARTED, so handlers must be constructed early.
     */
    protected val activityResultLauncher: ActivityResultLauncher<Intent> = activityResultCaller.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        this
    )

    override fun onActivityResult(result: ActivityResult) {
        callback?.onResult(
            result.mapToResult(Result.SUCCESS.data, null)
        )
    }
}
