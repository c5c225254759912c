@file:JvmName("MSDKErrorKt")

package com.ixtefen.sdk.android.model

// ensureMessageIsNotNull ensures that message is never null
internal fun ensureMessageIsNotNull(errorCause: Throwable): Throwable {
     // A cause with a null message is replaced by an empty-message Throwable that keeps the
     // original cause's cause.
     return if (errorCause.message == null) {
        Throwable("", errorCause.cause)
    } else errorCause
}
