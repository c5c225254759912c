package com.ixtefen.sdk.android.component

/**
 * A registry that collects [PlatformComponent] and filter platform components by the platform type.
 */
public object PlatformComponentRegistry {

    /**
     * Keeps registration order; registering the same instance twice leaves one entry.
     */
    private val _components: MutableSet<PlatformComponent> = mutableSetOf()

    public val components: Set<PlatformComponent>
        get() = _components

    internal fun register(component: PlatformComponent) {
        _components += component
    }

    /**
     * Lazy sequence: each component is matched, and so lazily initialized, only when iteration
     * reaches it.
     */
    public inline fun <reified T : PlatformComponent> getComponents(platformType: Int): Sequence<T> {
        return components.asSequence()
            .filterIsInstance<T>()
            .filter { it.match(platformType) }
    }
}
