package com.ixtefen.sdk.android.annotation

/**
 * Mark a function or property visible to Java, public classes, or fields used by outside logic.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.CLASS,
    AnnotationTarget.PROPERTY_GETTER
)
/**
 * Kept only in source, so it is invisible to reflection and at runtime.
 */
internal annotation class UsedForJava
