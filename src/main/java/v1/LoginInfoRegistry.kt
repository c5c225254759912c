/*
 * Keeps builders in registration order and builds a LoginInfo on request from a builder whose
 * target class matches.
 */
package v1

import kotlin.reflect.KClass

object LoginInfoRegistry {

    interface Builder {
        fun getTargetClass(): KClass<*>
        fun build(): LoginInfo
    }

    private val builders = ArrayList<Builder>()

    fun register(builder: Builder) {
        builders.add(builder)
    }

    fun findLoginInfo(clazz: KClass<*>): LoginInfo? {
        // With duplicate registrations for a class, the first one wins; no match yields null.
        val index = builders.indexOfFirst { it.getTargetClass() == clazz }
        val builder = if (index >= 0) builders[index] else null
        return builder?.build()
    }
}
