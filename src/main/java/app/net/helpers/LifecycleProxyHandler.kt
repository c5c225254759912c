package app.net.helpers

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * Answers the activity callbacks that a lifecycle tracker does not act on: it does nothing.
 */
class LifecycleProxyHandler private constructor() : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? = null

    companion object {
        val instance = LifecycleProxyHandler()
    }
}
