package startup

import androidx.startup.Initializer

/**
 * An initializer that App Startup runs, with its dependencies written as getDependencies().
 */
interface ComponentInitializer<T> : Initializer<T> {
    fun getDependencies(): List<Class<out ComponentInitializer<*>>>

    override fun dependencies(): List<Class<out Initializer<*>>> = getDependencies()
}
