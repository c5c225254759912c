/*
 * Base for LifecycleOwner implementations whose LifecycleRegistry is created lazily, with the
 * instance as its owner, and set to a chosen starting state during construction.
 */
package app.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

abstract class LifecycleOwnerBase(initialState: Lifecycle.State) : LifecycleOwner {
    private val lazyRegistry = lazy { createRegistry(this) }
    private val registry get() = lazyRegistry.value
    override val lifecycle get() = registry

    private fun createRegistry(owner: LifecycleOwnerBase) = LifecycleRegistry(owner)

    init {
        // DESTROYED is reached by stepping through CREATED, STARTED and RESUMED first, so the
        // registry never jumps straight from INITIALIZED to DESTROYED.
        if(initialState == Lifecycle.State.DESTROYED) {
            // walk the registry through every state up to DESTROYED
            for(state in arrayOf(
                Lifecycle.State.CREATED,
                Lifecycle.State.STARTED,
                Lifecycle.State.RESUMED,
                Lifecycle.State.DESTROYED
            )) registry.currentState = state
        } else
            registry.currentState = initialState
    }
}
