package activity

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Runs block when the watched owner is destroyed, but only while active.
 */
class DestroyRegistration(
    private var active: Boolean,
    private val block: () -> Unit,
) : DefaultLifecycleObserver {

    fun setActive(active: Boolean) {
        this.active = active
    }

    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        if (active) block()
    }
}
