/*
 * Source-only marker for permission result codes. It is not kept in compiled output, so it has no
 * effect at runtime.
 */
package com.ixtefen.sdk.android.model

/** Marks a permission result code. */
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FIELD,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.LOCAL_VARIABLE,
    AnnotationTarget.FUNCTION,
)
annotation class PermissionResultCode
