/*
 * Marks ints that must be one of the listed channel constants. SOURCE retention means only lint
 * checks it.
 */
package com.ixtefen.sdk.android.model

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention.SOURCE
import kotlin.annotation.AnnotationTarget.FUNCTION
import kotlin.annotation.AnnotationTarget.LOCAL_VARIABLE
import kotlin.annotation.AnnotationTarget.PROPERTY
import kotlin.annotation.AnnotationTarget.VALUE_PARAMETER

/**
 * APPLE is declared but is not one of the allowed values.
 */
@IntDef(
    ChannelSource.GOOGLE,
    ChannelSource.SAMSUNG,
    ChannelSource.HUAWEI)
@Retention(SOURCE)
@Target(FUNCTION, PROPERTY, VALUE_PARAMETER, LOCAL_VARIABLE)
annotation class ChannelSource {
    companion object {
        const val APPLE = 1
        const val GOOGLE = 2

        const val SAMSUNG = 2001
        const val HUAWEI = 2002
    }
}
