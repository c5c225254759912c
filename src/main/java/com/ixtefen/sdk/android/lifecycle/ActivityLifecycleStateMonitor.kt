/*
 * Tracks the last known lifecycle state of each activity in one shared map, updated from observer
 * callbacks. The states stored match those used by ActivityLifecycleOwner. On destroy the entry is
 * removed rather than stored, so the map holds only activities that are still alive. getState
 * falls back to the activity's own flags when no entry exists.
 */
package com.ixtefen.sdk.android.lifecycle

import android.app.Activity
import android.os.Bundle

import androidx.lifecycle.Lifecycle

object ActivityLifecycleStateMonitor: ActivityLifecycleObserver {

    // Keyed by "<qualified class name>:<hash code>" of the activity
    private val states = mutableMapOf<String, Lifecycle.State>()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        setState(activity, Lifecycle.State.CREATED)
    }

    override fun onActivityStarted(activity: Activity) {
        setState(activity, Lifecycle.State.STARTED)
    }

    override fun onActivityResumed(activity: Activity) {
        setState(activity, Lifecycle.State.RESUMED)
    }

    override fun onActivityPaused(activity: Activity) {
        setState(activity, Lifecycle.State.STARTED)
    }

    override fun onActivityStopped(activity: Activity) {
        setState(activity, Lifecycle.State.CREATED)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Removing the entry keeps the map from growing with dead activities. Afterwards getState
        // reports DESTROYED through isDestroyed.
        states.remove("${activity::class.qualifiedName.orEmpty()}:${activity.hashCode()}")
    }

    fun setState(activity: Activity, state: Lifecycle.State) {
        states["${activity::class.qualifiedName.orEmpty()}:${activity.hashCode()}"] = state
    }

    fun getState(activity: Activity): Lifecycle.State {
        // With no entry, an activity that is finishing or destroyed reads as DESTROYED, and one
        // never seen by the callbacks reads as INITIALIZED.
        return states["${activity::class.qualifiedName.orEmpty()}:${activity.hashCode()}"] ?: if (activity.isDestroyed || activity.isFinishing) {
            Lifecycle.State.DESTROYED
        } else {
            Lifecycle.State.INITIALIZED
        }
    }
}
