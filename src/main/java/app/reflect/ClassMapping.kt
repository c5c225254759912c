/*
 * Converts between KClass and java.lang.Class using Kotlin's internal
 * ClassBasedDeclarationContainer and Reflection helpers.
 */
package app.reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass
import java.lang.Boolean as JavaBoolean
import java.lang.Byte as JavaByte
import java.lang.Short as JavaShort
import java.lang.Float as JavaFloat
import java.lang.Long as JavaLong
import java.lang.Double as JavaDouble

/**
 * Requires the KClass to implement ClassBasedDeclarationContainer; any other implementation makes
 * the cast throw ClassCastException.
 */
@Suppress("UNCHECKED_CAST")
val <T: Any> KClass<T>.javaClass: Class<T> get() = (this as ClassBasedDeclarationContainer).jClass as Class<T>

// for resolving boxed variants of primitive types
@Suppress("UNCHECKED_CAST", "unused", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
val <T: Any> KClass<T>.javaObjectType: Class<T> get() {
    val clazz = (this as ClassBasedDeclarationContainer).jClass
    if (!clazz.isPrimitive) return clazz as Class<T>

    // Maps a primitive class by name to its wrapper type. For example, Int::class, whose jClass is
    // int, yields Integer, and a primitive name not listed falls back to the class itself.
    return when (clazz.name) {
        "boolean" -> JavaBoolean::class.java
        "char" -> Character::class.java
        "byte" -> JavaByte::class.java
        "short" -> JavaShort::class.java
        "int" -> Integer::class.java
        "float" -> JavaFloat::class.java
        "long" -> JavaLong::class.java
        "double" -> JavaDouble::class.java
        "void" -> Void::class.java
        else -> clazz
    } as Class<T>
}

@Suppress("UNCHECKED_CAST")
val <T: Any> Class<T>.kotlinClass: KClass<T> get() = Reflection.getOrCreateKotlinClass(this) as KClass<T>
