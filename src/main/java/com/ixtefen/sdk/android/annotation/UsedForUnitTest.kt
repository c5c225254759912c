/*
 * Declares a source-only marker for code exposed to unit tests; it is dropped when compiled and
 * changes no behaviour.
 */
package com.ixtefen.sdk.android.annotation

/**
 * Mark everything exposed for Unit Test.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.LOCAL_VARIABLE,
    AnnotationTarget.CLASS,
    AnnotationTarget.PROPERTY_GETTER
)
internal annotation class UsedForUnitTest
