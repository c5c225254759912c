/*
 * Declares the two allowed values for String functions, properties, parameters and locals
 * annotated with it.
 */
package com.ixtefen.sdk.android.login.api

import androidx.annotation.StringDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * Lint checks annotated values against these constants; source retention keeps the annotation out
 * of compiled code.
 */
@StringDef(TokenResponseType.CODE, TokenResponseType.TOKEN)
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.LOCAL_VARIABLE
)
annotation class TokenResponseType {
    companion object {
        const val CODE = "code"
        const val TOKEN = "token"
    }
}
