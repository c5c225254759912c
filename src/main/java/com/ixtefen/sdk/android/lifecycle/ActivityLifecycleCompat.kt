/*
 * Attaches an ActivityLifecycleObserver to a single activity through the platform lifecycle
 * callbacks. The activity is identified by a key made of its qualified class name and hash code,
 * and every callback compares the incoming activity against that key before forwarding it. On API
 * 29 and above the callbacks are registered on the activity itself. Below that they are registered
 * on the whole application, so the key check is what limits delivery to the one activity. The
 * wrapper unregisters itself when that activity is destroyed.
 */
package com.ixtefen.sdk.android.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle

import com.ixtefen.sdk.android.MSDK

object ActivityLifecycleCompat {

    /**
     * Returns a handle whose unregister detaches the observer early; if it is never called,
     * detaching happens on the activity's destroy callback.
     */
    fun observeActivityLifecycle(
        activity: Activity, observer: ActivityLifecycleObserver
    ): ActivityLifecycleRegister {
        // The key is fixed here from the activity passed in, for example
        // "com.app.MainActivity:12345", and must be built the same way as in each callback.
        return ActivityLifecycleCallbackWrapper(
            "${activity::class.qualifiedName.orEmpty()}:${activity.hashCode()}",
            observer
        ) {
            // Unregistration must use the same target as registration below, otherwise the
            // callbacks would stay attached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.unregisterActivityLifecycleCallbacks(it)
            } else {
                MSDK.application.unregisterActivityLifecycleCallbacks(it)
            }
        }.also { observer ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.registerActivityLifecycleCallbacks(observer)
            } else {
                MSDK.application.registerActivityLifecycleCallbacks(observer)
            }
        }
    }

    // Forwards callbacks only for the activity whose class name and hash code match the key
    private class ActivityLifecycleCallbackWrapper(
        private val key: String, private val observer: ActivityLifecycleObserver,
        private var unregisterAction: ((ActivityLifecycleCallbackWrapper) -> Unit)?
    ) : Application.ActivityLifecycleCallbacks, ActivityLifecycleRegister {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Below API 29 this receives callbacks for every activity in the app, and the
            // comparison drops all except the observed one.
            if (key == "${activity::class.qualifiedName.orEmpty()}:${activity.hashCode()}") {
                observer.onActivityCreated(activity, savedInstanceState)
            }
        }

        override fun onActivityStarted(activity: Activity) {
            if (key == "${activity::class.qualifiedName.orEmpty()}:${activity.hashCode()}") {
                observer.onActivityStarted(activity)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            if (key == "${activity::class.qualifiedName.orEmpty()}:${activity.hashCode()}") {
                observer.onActivityResumed(activity)
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if (key == "${activity::class.qualifiedName.orEmpty()}:${activity.hashCode()}") {
                observer.onActivityPaused(activity)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            if (key == "${activity::class.qualifiedName.orEmpty()}:${activity.hashCode()}") {
                observer.onActivityStopped(activity)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            if (key == "${activity::class.qualifiedName.orEmpty()}:${activity.hashCode()}") {
                observer.onActivitySaveInstanceState(activity, outState)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (key == "${activity::class.qualifiedName.orEmpty()}:${activity.hashCode()}") {
                // The observer sees the destroy event before the wrapper detaches itself, so
                // nothing is delivered after this point.
                observer.onActivityDestroyed(activity)
                unregister()
            }
        }

        override fun unregister() {
            // Clearing the action after the first run makes later calls do nothing, so a manual
            // unregister followed by the destroy callback detaches only once.
            unregisterAction?.let {
                it(this)
                unregisterAction = null
            }
        }
    }

    interface ActivityLifecycleRegister {
        fun unregister()
    }

}
