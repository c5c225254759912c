/*
 * Caches one ActivityLifecycleOwner per activity instance, creating it on first lookup.
 */
package com.ixtefen.sdk.android.lifecycle

import android.app.Activity

internal object ActivityLifecycleRegistry {

    private val callbacks = mutableMapOf<String, ActivityLifecycleOwner>()

    /**
     * The key joins the qualified class name and hashCode, for example "a.Main:42". Anonymous
     * classes give just ":42".
     */
    fun getOrPut(activity: Activity) = callbacks.getOrPut(activity::class.qualifiedName.orEmpty() + ":" + activity.hashCode()) {
        ActivityLifecycleOwner(activity)
    }

    fun remove(activity: Activity) {
        callbacks.remove(activity::class.qualifiedName.orEmpty() + ":" + activity.hashCode())
    }

}
