package com.ixtefen.sdk.android.annotation

/**
 * Mark files, classes, methods and fields without unit-test coverage.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.CLASS,
    AnnotationTarget.FILE,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER
)
/**
 * Source-only marker with no runtime effect and no checks.
 */
internal annotation class MissingUnitTest
