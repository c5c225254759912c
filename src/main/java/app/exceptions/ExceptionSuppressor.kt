/*
 * Finds Throwable's suppression methods once by reflection, on first use of the private holder,
 * and calls addSuppressed through it; subclasses may override both open methods.
 */
package app.exceptions

import java.lang.reflect.Method

open class ExceptionSuppressor {
    private object SuppressMethods {
        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            addSuppressedMethod = methods
                .find { it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java }
            getSuppressedMethod = methods
                .find { it.name == "getSuppressed" }
        }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // If no matching method was found, this call does nothing.
        SuppressMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun defaultRandom(): kotlin.random.d_2 = kotlin.random.b_2()
}
