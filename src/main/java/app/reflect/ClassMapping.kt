package app.reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KClass

/**
 * The cast throws ClassCastException for any KClass that is not backed by a Java class.
 */
@Suppress("UNCHECKED_CAST")
val <T: Any> KClass<T>.javaClass: Class<T> get() = (this as ClassBasedDeclarationContainer).jClass as Class<T>

// for resolving boxed variants of primitive types
@Suppress("UNCHECKED_CAST", "unused", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
val <T: Any> KClass<T>.javaObjectType: Class<T> get() {
    val clazz = (this as ClassBasedDeclarationContainer).jClass
    // Non-primitive classes are returned unchanged; a primitive maps to its boxed class, so
    // Int::class gives Integer rather than int.
    if (!clazz.isPrimitive) return clazz as Class<T>

    return when (clazz.name) {
        "boolean" -> java.lang.Boolean::class.java
        "char" -> Character::class.java
        "byte" -> java.lang.Byte::class.java
        "short" -> java.lang.Short::class.java
        "int" -> Integer::class.java
        "float" -> java.lang.Float::class.java
        "long" -> java.lang.Long::class.java
        "double" -> java.lang.Double::class.java
        "void" -> Void::class.java
        else -> clazz
    } as Class<T>
}

@Suppress("UNCHECKED_CAST")
val <T: Any> Class<T>.kotlinClass: KClass<T> get() = Reflection.getOrCreateKotlinClass(this) as KClass<T>
