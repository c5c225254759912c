/*
 * Attaches a lifecycle callbacks observer to one activity and returns a Subscription that detaches
 * it. Each observer is wrapped in an ObserverWrapper that remembers the activity's
 * class-name-and-hash key and forwards a callback only when the calling activity yields the same
 * key. Registration and detachment go to the same target: the activity itself when
 * DebugHelper.AndroidVersion.isAndroid10OrLater is true, else the application from
 * SdkCore.instance.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.callback.DebugHelper
import app.callback.SdkCore

object ActivityObserverRegistry {
    fun registerObserver(activity: Activity, observer: Application.ActivityLifecycleCallbacks): Subscription {
        val key = "${activity::class.simpleName ?: ""}:${activity.hashCode()}"
        // The detach lambda repeats the same branch as the registration below, so unregister
        // removes the wrapper from the object it was added to.
        val wrapper = ObserverWrapper(key, observer) {
            if(DebugHelper.AndroidVersion.isAndroid10OrLater)
                activity.unregisterActivityLifecycleCallbacks(it)
            else
                SdkCore.instance.application.unregisterActivityLifecycleCallbacks(it)
        }
        // On the application path, callbacks arrive for every activity, which is why the wrapper
        // filters by key.
        if(DebugHelper.AndroidVersion.isAndroid10OrLater)
            activity.registerActivityLifecycleCallbacks(wrapper)
        else
            SdkCore.instance.application.registerActivityLifecycleCallbacks(wrapper)
        return wrapper
    }

    // forwards callbacks only for the activity whose key it was created with
    private class ObserverWrapper(
        private val key: String,
        private val observer: Application.ActivityLifecycleCallbacks,
        private var detachAction: ((ObserverWrapper) -> Unit)?
    ) : Application.ActivityLifecycleCallbacks, Subscription {
        /**
         * Clearing detachAction after the first call makes any repeated unregister call do
         * nothing.
         */
        override fun unregister() {
            detachAction?.also {
                it(this)
                detachAction = null
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if(key == "${activity::class.simpleName ?: ""}:${activity.hashCode()}")
                observer.onActivityCreated(activity, savedInstanceState)
        }

        /**
         * The wrapper forwards first and then detaches, so the observer sees the destroy callback
         * before the wrapper stops listening.
         */
        override fun onActivityDestroyed(activity: Activity) {
            if(key == "${activity::class.simpleName ?: ""}:${activity.hashCode()}") {
                observer.onActivityDestroyed(activity)
                unregister()
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if(key == "${activity::class.simpleName ?: ""}:${activity.hashCode()}")
                observer.onActivityPaused(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            if(key == "${activity::class.simpleName ?: ""}:${activity.hashCode()}")
                observer.onActivityResumed(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            if(key == "${activity::class.simpleName ?: ""}:${activity.hashCode()}")
                observer.onActivitySaveInstanceState(activity, outState)
        }

        override fun onActivityStarted(activity: Activity) {
            if(key == "${activity::class.simpleName ?: ""}:${activity.hashCode()}")
                observer.onActivityStarted(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            if(key == "${activity::class.simpleName ?: ""}:${activity.hashCode()}")
                observer.onActivityStopped(activity)
        }
    }

    interface Subscription {
        fun unregister()
    }
}
