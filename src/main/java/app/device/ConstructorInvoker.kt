/*
 * Builds objects reflectively: the map keys choose the declared constructor's parameter types, and
 * the map values become its arguments in the same iteration order.
 */
package app.device

import java.lang.reflect.Constructor

object ConstructorInvoker {

	@Throws(Exception::class)
	fun newInstance(clazz: Class<*>, constructorParams: Map<Class<*>, Any?> = emptyMap()): Any {
		val declaredConstructor: Constructor<*> = clazz.getDeclaredConstructor(*constructorParams.keys.toTypedArray())
		declaredConstructor.isAccessible = true
		return declaredConstructor.newInstance(*constructorParams.values.toTypedArray())
	}

	fun newInstanceOrDefault(clazz: Class<*>, constructorParams: Map<Class<*>, Any?>): Any? {
		return try {
			newInstance(clazz, constructorParams)
		} catch (ignore: Exception) {
			// If the typed constructor fails, this retries the no-argument one, and returns null
			// only when both throw.
			try {
				newInstance(clazz)
			} catch (ignore2: Exception) {
				null
			}
		}
	}
}
