/*
 * Keeps activity-result callbacks in a process-wide map, keyed by a string that travels inside the
 * launched Intent. register stores the callback and writes the key into the Intent. The launched
 * activity later calls setResult, which reads the key back from its own intent, drops the entry
 * and then invokes the callback.
 */
package com.ixtefen.sdk.android.ui

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.ixtefen.sdk.android.exts.whenDestroy

object ActivityResultCallbackRegistry {
    private const val EXTRA_ACTIVITY_KEY = "EXTRA_ACTIVITY_KEY"
    private val callbacks = mutableMapOf<String, ActivityResultCallback<ActivityResult>>()

    private fun Activity.getKey(): String? = intent.getStringExtra(EXTRA_ACTIVITY_KEY)

    fun register(
        activity: Activity,
        intent: Intent,
        callback: ActivityResultCallback<ActivityResult>
    ) {
        // The key is the launching activity's class name plus its hash code, e.g.
        // "com.app.MainActivity:1234". Registering again from the same activity instance replaces
        // the earlier callback.
        val key = with(activity) { "${this::class.qualifiedName ?: ""}:${this.hashCode()}" }
        callbacks[key] = callback
        intent.putExtra(EXTRA_ACTIVITY_KEY, key)
        activity.whenDestroy {
            callbacks.remove(key)
        }
    }

    internal fun unregister(activity: Activity) {
        val key = activity.getKey()
        callbacks.remove(key)
    }

    fun setResult(activity: Activity, result: ActivityResult) {
        val key = activity.getKey()
        // A missing extra gives a null key, which matches no entry, so nothing is dispatched.
        val callback = callbacks[key]
        // remove key before dispatching callback
        unregister(activity)
        // dispatch callback
        callback?.onActivityResult(result)
    }
}
