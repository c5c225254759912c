package app.net.helpers

import activity.DestroyNotifier
import activity.DestroyRegistration
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Runs blocks on an activity's back press or destruction.
 */
object DestroyWatcher {

    /** The callback is enabled at once; remove() takes it off again. */
    fun watchBackPress(activity: ComponentActivity, block: () -> Unit): OnBackPressedCallback =
        activity.onBackPressedDispatcher.addCallback(activity) { block() }

    fun watchDestroy(activity: ComponentActivity, block: () -> Unit) {
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                owner.lifecycle.removeObserver(this)
                block()
            }
        })
    }

    /** block runs on destruction only while the returned registration is active. */
    fun watch(notifier: DestroyNotifier, active: Boolean, block: () -> Unit): DestroyRegistration =
        DestroyRegistration(active, block).also(notifier.lifecycle::addObserver)
}
