/*
 * Makes a dialog a LifecycleOwner by mapping the platform dialog callbacks onto a
 * LifecycleRegistry. onCreate sends ON_CREATE, onStart sends ON_START then ON_RESUME, and onStop
 * sends ON_PAUSE then ON_STOP. ON_DESTROY comes from dispatchDestroy, which the safe-show path
 * calls after dismissing.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

@Suppress("UNUSED")
abstract class LifecycleDialog @JvmOverloads constructor(
    context: Context,
    themeResId: Int = 0
) : BaseDialog(context, themeResId), LifecycleOwner {

    private val lifecycleRegistry by lazy { LifecycleRegistry(this) }

    internal fun dispatchDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)

    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // Dialogs have no resume or pause callbacks, so these events are paired with start and
        // stop, keeping the registry's event order valid.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onStop() {
        super.onStop()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

}
