package com.ixtefen.sdk.android.utils

import com.ixtefen.sdk.android.MSDK

/**
 * Classes are resolved through the class loader of MSDK.application.
 */
internal object ReflectUtils {
  fun getClass(className: String): Class<*> =
    MSDK.application.classLoader.loadClass(className)

  /**
   * Reflectively get a new instance of class or throw exception.
   *
   * @param clazz class.
   * @param constructorParams class to value of constructor parameter.
   * @return instance of class.
   */
  fun <T> newInstance(clazz: Class<T>,
                      constructorParams: Map<Class<*>, Any?> = mapOf()): T {
    // Keys give the parameter types and values the arguments, in the map's iteration order. mapOf
    // keeps insertion order, so mapOf(String::class.java to "a") selects the (String) constructor
    // and passes "a".
    with (clazz.getDeclaredConstructor(*constructorParams.keys.toTypedArray())) {
      // This lets private constructors be used.
      isAccessible = true
      return newInstance(*constructorParams.values.toTypedArray())
    }
  }

  /**
   * Reflectively get a new instance of class and return null if failed.
   *
   * @param clazz class.
   * @param constructorParams class to value of constructor parameter.
   * @return instance of class.
   */
  fun <T> newInstanceOrNull(clazz: Class<T>,
                            constructorParams: Map<Class<*>, Any?> = mapOf()): T? =
    try {
      // On any failure it retries the no-arg constructor, and it returns null only if that fails
      // too.
      newInstance(clazz, constructorParams)
    } catch (ex: Exception) {
      try {
        newInstance(clazz)
      } catch (ex: Exception) {
        null
      }
    }

  /**
   * Reflectively invoke a method of instance.
   *
   * @param obj object.
   * @param clazz class of object, it could be super class of obj.
   * @param methodName method name.
   * @param params method parameters.
   *
   * @return return value of method (if applicable).
   */
  fun <R> callMethod(obj: Any,
                     clazz: Class<*> = obj::class.java,
                     methodName: String,
                     params: Map<Class<*>, Any?> = mapOf()): R? {
    // getDeclaredMethod searches only clazz, not its supers. That is why clazz can be passed for a
    // method declared in a superclass of obj. A void method yields null.
    return if (params.isNotEmpty()) {
      with(clazz.getDeclaredMethod(
        methodName,
        *params.keys.toTypedArray())
      ) {
        isAccessible = true
        invoke(
          obj,
          *(params.values.toTypedArray()))
      }
    } else {
      // An empty params map selects the no-arg overload.
      with(clazz.getDeclaredMethod(methodName)) {
        isAccessible = true
        invoke(obj)
      }
    } as? R
  }

  /**
   * Reflectively invoke a method of class.
   *
   * @param clazz class.
   * @param methodName method name.
   * @param params method parameters.
   *
   * @return return value of method (if applicable).
   */
  fun <R> callStaticMethod(clazz: Class<*>,
                           methodName: String,
                           params: Map<Class<*>, Any?> = mapOf()): R? {
    return if (params.isNotEmpty()) {
      with(clazz.getDeclaredMethod(
        methodName,
        *params.keys.toTypedArray())
      ) {
        isAccessible = true
        invoke(
          null,
          *(params.values.toTypedArray()))
      }
    } else {
      with(clazz.getDeclaredMethod(methodName)) {
        isAccessible = true
        invoke(null)
      }
    } as? R
  }

  /**
   * Only fields declared on obj's runtime class are found; inherited ones throw
   * NoSuchFieldException.
   */
  fun replaceField(obj: Any, fieldName: String, newField: Any): Unit =
    with (obj::class.java.getDeclaredField(fieldName)) {
      isAccessible = true
      set(obj, newField)
    }

  fun <R> getField(obj: Any, fieldName: String): R? =
    with (obj::class.java.getDeclaredField(fieldName)) {
      isAccessible = true
      get(obj)
    } as R?
}
