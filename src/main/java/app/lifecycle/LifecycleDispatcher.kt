/*
 * Turns activity callbacks into events on one LifecycleRegistry, and the registry moves its state
 * to match. Created, started, resumed, paused, stopped and destroyed each map to the matching
 * Lifecycle.Event; for example, ON_PAUSE takes RESUMED down to STARTED.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import app.net.helpers.LifecycleProxyHandler
import java.lang.reflect.Proxy

open class LifecycleDispatcher(lifecycleRegistry: LifecycleRegistry): Application.ActivityLifecycleCallbacks {
    private val delegate = Proxy.newProxyInstance(
        Application.ActivityLifecycleCallbacks::class.java.classLoader,
        arrayOf(Application.ActivityLifecycleCallbacks::class.java),
        LifecycleProxyHandler.instance
    ) as Application.ActivityLifecycleCallbacks

    /**
     * The registry comes from the caller, so when ActivityLifecycleTracker passes an owner's
     * registry, these events change what that owner reports.
     */
    private val registry = lifecycleRegistry

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) =
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)

    override fun onActivityDestroyed(activity: Activity) =
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)

    override fun onActivityPaused(activity: Activity) {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    override fun onActivityResumed(activity: Activity) {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    /**
     * Saving instance state has no Lifecycle event, so only this callback goes to the proxy built
     * over LifecycleProxyHandler.instance.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) =
        delegate.onActivitySaveInstanceState(activity, outState)

    override fun onActivityStarted(activity: Activity) =
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)

    override fun onActivityStopped(activity: Activity) =
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
}
