/*
 * Declares a source-only marker annotation whose companion constants 0, 1 and 2 are the allowed
 * gender codes for Int functions, properties, parameters and locals.
 */
package com.ixtefen.sdk.android.login.model

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * Gender
 * @see UNKNOWN
 * @see MALE
 * @see FEMALE
 */
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY,
    AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE
)
/**
 * SOURCE retention drops the marker after compilation, so nothing checks these values at runtime.
 */
internal annotation class UserGender {
    companion object {
        const val UNKNOWN = 0
        const val MALE = 1
        const val FEMALE = 2
    }
}
