/*
 * Supplies a LifecycleOwner for each activity, reusing the activity itself when it already is one
 * and otherwise keeping created owners in a map keyed by class simple name and hash code. Each new
 * owner gets a LifecycleDispatcher registered, so later callbacks drive its registry. As
 * callbacks, the tracker moves a still-INITIALIZED owner to CREATED, drops the map entry on
 * destroy, and passes the other callbacks to a reflective proxy.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.net.helpers.LifecycleProxyHandler
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap

object ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    private val owners = ConcurrentHashMap<String, LifecycleOwnerBase>()

    private val delegate = Proxy.newProxyInstance(
        Application.ActivityLifecycleCallbacks::class.java.classLoader,
        arrayOf(Application.ActivityLifecycleCallbacks::class.java),
        LifecycleProxyHandler.instance
    ) as Application.ActivityLifecycleCallbacks

    fun ownerOf(activity: Activity): LifecycleOwner {
        if(activity is LifecycleOwner) return activity

        // For example, class Main with hash code 42 gives "Main:42". onActivityDestroyed and
        // ActivityObserverRegistry build the same string, so all three must stay in step.
        val key = "${activity::class.simpleName ?: ""}:${activity.hashCode()}"
        var owner = owners[key]
        if(owner == null) {
            // A finishing or destroyed activity gets a fresh DestroyedOwner on each call, which is
            // never stored or wired to a dispatcher.
            if(activity.isDestroyed || activity.isFinishing) return DestroyedOwner()
            owner = ActivityOwner()
            owners[key] = owner
            // forward the activity's lifecycle events to the owner's registry
            ActivityObserverRegistry.registerObserver(
                activity,
                LifecycleDispatcher(owner.lifecycle)
            )
        }

        return owner
    }

    /**
     * ON_CREATE is sent only while the registry is still INITIALIZED. An activity that is its own
     * LifecycleOwner fails the cast and is skipped.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        (ownerOf(activity) as? LifecycleOwnerBase)?.also { o ->
            if(o.lifecycle.currentState == Lifecycle.State.INITIALIZED)
                o.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        owners.remove("${activity::class.simpleName ?: ""}:${activity.hashCode()}")
    }

    override fun onActivityPaused(activity: Activity) {
        delegate.onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        delegate.onActivityResumed(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        delegate.onActivitySaveInstanceState(activity, outState)
    }

    override fun onActivityStarted(activity: Activity) {
        delegate.onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        delegate.onActivityStopped(activity)
    }
}
