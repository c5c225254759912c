package app.component

import app.callback.SdkCore
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/**
 * Registry for component discovery and routing
 *
 * Components are loaded through the service loader and returned as lazy
 * Sequences. Each component class is initialized once, when it is first
 * reached while iterating.
 */
object ComponentRegistry {
    /**
     * Keyed by class name because every load creates fresh instances; each class is initialized
     * once per process.
     */
    private val initializedNames = ConcurrentHashMap<String, Boolean>()

    private fun matchesRequestCode(requestCode: Int, component: ContextComponent): Boolean = component.test(requestCode)

    /**
     * Reached only by components that passed the request-code filter, and only as the sequence is
     * consumed.
     */
    private fun initializeFirst(component: ContextComponent) {
        initializeOnce(component)
    }

    private fun initializeAll(component: ContextComponent) {
        initializeOnce(component)
    }

    /**
     * Synchronized so concurrent iterations cannot initialize the same class twice.
     */
    @Synchronized
    private fun initializeOnce(component: ContextComponent) {
        val key = component::class.java.name
        if (initializedNames[key] != true) {
            component.initialize(SdkCore.instance.application)
            // Set only after initialize returns, so an initialize that throws is retried on the
            // next iteration.
            initializedNames[key] = true
        }
    }

    /**
     * Get all components of a type matching request code
     * Efficiently filters using Sequence (lazy evaluation)
     *
     * Supports request code-based routing where different components
     * handle different request codes
     */
    fun componentsFor(requestCode: Int, componentClass: KClass<out ContextComponent>): Sequence<ContextComponent> =
        ComponentServiceLoader.loadServices(componentClass)
            .filter { matchesRequestCode(requestCode, it) }
            .onEach(::initializeFirst)

    /**
     * Get all components of a type
     * Useful for components without request code routing
     */
    fun allComponents(componentClass: KClass<out ContextComponent>): Sequence<ContextComponent> =
        ComponentServiceLoader.loadServices(componentClass)
            .onEach { component -> initializeAll(component) }

}
