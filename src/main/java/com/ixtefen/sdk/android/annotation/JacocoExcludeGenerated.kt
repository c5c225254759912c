package com.ixtefen.sdk.android.annotation

/**
 * Marks a class that coverage reports leave out.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
annotation class JacocoExcludeGenerated
