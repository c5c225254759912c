/*
 * Declares a source-only marker annotation for functions, properties, parameters and locals,
 * paired with the constants ENABLE (1) and DISABLE (0).
 */
package com.ixtefen.sdk.android.logging.gop.model

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * SOURCE retention drops the annotation at compile time, so it cannot be read by reflection at
 * runtime.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
annotation class GopLoggingStatus {

    companion object {

        const val ENABLE = 1
        const val DISABLE = 0
    }
}
