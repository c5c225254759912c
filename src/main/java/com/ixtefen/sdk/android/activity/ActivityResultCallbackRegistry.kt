package com.ixtefen.sdk.android.activity

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.ixtefen.sdk.android.exts.whenDestroy

/**
 * When you want to start activity, you should call [register] method
 * to register any action for receiving the result
 *
 * Then, on the activity side, you just need to call [setResult] method
 * to set the result
 */
object ActivityResultCallbackRegistry {
    private const val EXTRA_ACTIVITY_KEY = "EXTRA_ACTIVITY_KEY"

    private val callbacks = mutableMapOf<String?, ActivityResultCallback<ActivityResult>>()

    /**
     * Null when this activity was not started through register; the map accepts a null key.
     */
    private fun getKey(activity: Activity): String? {
        return activity.intent.getStringExtra(EXTRA_ACTIVITY_KEY)
    }

    fun register(
        activity: Activity,
        intent: Intent,
        callback: ActivityResultCallback<ActivityResult>
    ) {
        // For example "com.example.MainActivity:12345"; registering again from the same activity
        // replaces its earlier callback.
        val key = activity::class.qualifiedName.orEmpty() + ":" + activity.hashCode()
        callbacks[key] = callback
        intent.putExtra(EXTRA_ACTIVITY_KEY, key)

        activity.whenDestroy {
            callbacks.remove(key)
        }
    }

    private fun unregister(activity: Activity) {
        val key = getKey(activity)
        callbacks.remove(key)
    }

    fun setResult(
        activity: Activity,
        result: ActivityResult,
    ) {
        val key = getKey(activity)
        val callback = callbacks[key]
        // Removed before invoking, so each result is delivered at most once and a repeated
        // setResult finds nothing.
        unregister(activity)
        callback?.onActivityResult(result)
    }
}
