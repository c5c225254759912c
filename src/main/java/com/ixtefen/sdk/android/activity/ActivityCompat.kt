/*
 * Hands a launched activity's result to the callback that ActivityResultCallbackRegistry stored
 * for it. registerForActivityResult registers the callback and tags the intent before starting the
 * activity, and the launched activity calls finish or cancel to deliver its result and close.
 */
package com.ixtefen.sdk.android.activity

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.ixtefen.sdk.android.exts.startActivitySafely

internal class ActivityCompat(private val activity: Activity) {
    fun finish(result: ActivityResult) {
        ActivityResultCallbackRegistry.setResult(activity, result)
        activity.finish()
    }

    fun cancel() {
        finish(ActivityResult(Activity.RESULT_CANCELED, null))
    }

    companion object {
        fun registerForActivityResult(
            activity: Activity,
            intent: Intent,
            callback: ActivityResultCallback<ActivityResult>,
        ): Boolean {
            // Runs first so the started intent already carries the key extra.
            ActivityResultCallbackRegistry.register(activity, intent, callback)
            return activity.startActivitySafely(intent)
        }
    }
}
