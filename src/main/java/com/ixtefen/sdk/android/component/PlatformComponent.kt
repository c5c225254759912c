/*
 * Base for components that androidx.startup creates after MSDKInitializer, as listed in
 * dependencies. Each component runs the JsInterfaceComponent setup and then adds itself to
 * PlatformComponentRegistry. match reports whether a platform type is in supportPlatformTypes and,
 * on the first match, runs the one-time lazy setup. initializeComponentIfNeeded lets one component
 * trigger another registered component's lazy setup by its type.
 */
package com.ixtefen.sdk.android.component

import android.content.Context
import androidx.annotation.CallSuper
import androidx.startup.Initializer
import com.ixtefen.sdk.android.MSDKInitializer
import com.ixtefen.sdk.android.PlatformMatcher
import com.ixtefen.sdk.android.jsInterface.JsInterface
import kotlin.reflect.KClass

/**
 * The "component" of a platform.
 */
public abstract class PlatformComponent : Initializer<Unit>, PlatformMatcher, JsInterfaceComponent {

    @CallSuper
    override fun create(context: Context) {
        super<JsInterfaceComponent>.create(context)
        PlatformComponentRegistry.register(this)
    }

    @CallSuper
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(MSDKInitializer::class.java)
    }

    private var isInitialized = false
    /**
     * Sets the flag before calling initializeLazily, so a nested call made from inside it returns
     * without running it again.
     */
    protected fun initializeLazilyIfNeeded() {
        if (isInitialized.not()) {
            isInitialized = true
            initializeLazily()
        }
    }

    /**
     * Initialize the component in a lazy way.
     * Called at most once, the first time the component matches a platform type
     * or is initialized through [initializeComponentIfNeeded].
     */
    protected open fun initializeLazily() {}

    /**
     * Acts only on the first registered component of type T, and does nothing if none has been
     * registered yet.
     */
    protected inline fun <reified T : PlatformComponent> initializeComponentIfNeeded() {
        PlatformComponentRegistry
            .components
            .firstOrNull { it is T }
            ?.initializeLazilyIfNeeded()
    }

    abstract val supportPlatformTypes: IntArray

    /**
     * For example, with supportPlatformTypes [1, 3], type 3 returns true and runs the lazy setup,
     * while type 2 returns false.
     */
    final override fun match(platformType: Int): Boolean {
        return if (supportPlatformTypes.any { it == platformType }) {
            initializeLazilyIfNeeded()
            true
        } else {
            false
        }
    }

    override val jsInterfaces: Set<KClass<out JsInterface>> = emptySet()
}
