package com.ixtefen.sdk.android.annotation

/**
 * Mark a public field as a result code of [Activity#onActivityResult].
 */
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FIELD,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.LOCAL_VARIABLE
)
/**
 * Source retention: dropped at compile time, so it only documents intent.
 */
internal annotation class ActivityResultCode
