package com.ixtefen.sdk.android.exts

import com.ixtefen.sdk.android.model.MSDKError

/**
 * A copy of this error whose cause carries [message].
 */
infix fun MSDKError.withCauseMessage(message: String?): MSDKError =
    copy(errorCause = Throwable(message ?: ""))

/**
 * A copy of this error with the given [cause]; a null cause keeps the error as it is.
 */
fun MSDKError.withCause(cause: Throwable?): MSDKError =
    if (cause == null) this else copy(errorCause = cause)
