/*
 * Wraps a plain Activity as a LifecycleOwner by translating activity lifecycle callbacks into
 * states of its own LifecycleRegistry. The registry starts from the activity's current state at
 * construction and then follows each callback, with pause mapped back to STARTED and stop back to
 * CREATED.
 */
package com.ixtefen.sdk.android.lifecycle

import android.app.Activity
import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

open class ActivityLifecycleOwner(activity: Activity) : LifecycleOwner, ActivityLifecycleObserver {

    /**
     * The init block reads this right away, so the registry is in fact created during
     * construction.
     */
    private val lifecycleRegistry: LifecycleRegistry by lazy { LifecycleRegistry(this) }

    init {
        // Seeding from the activity's present state lets an owner created after onCreate or
        // onResume start at the right state instead of INITIALIZED.
        lifecycleRegistry.currentState = activity.state
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    override fun onActivityStarted(activity: Activity) {
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    override fun onActivityResumed(activity: Activity) {
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    override fun onActivityPaused(activity: Activity) {
        // Pause and stop step the state back down (RESUMED to STARTED, STARTED to CREATED),
        // matching how androidx maps the down events to states.
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    override fun onActivityStopped(activity: Activity) {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    override fun onActivityDestroyed(activity: Activity) {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }
}
