/*
 * Loads a service type's implementations with ServiceLoader as a lazy Sequence, choosing the
 * type's class loader, else this object's, else the system one.
 */
package app.component

import java.util.ServiceLoader
import kotlin.reflect.KClass

internal object ComponentServiceLoader {
  fun <T : Any> loadServices(serviceType: KClass<T>): Sequence<T> {
    val classLoader = serviceType.java.classLoader
      ?: ComponentServiceLoader::class.java.classLoader
      ?: ClassLoader.getSystemClassLoader()

    return ServiceLoader.load(serviceType.java, classLoader)
      .asSequence()
  }
}
