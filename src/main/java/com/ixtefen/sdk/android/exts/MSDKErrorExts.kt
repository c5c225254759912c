package com.ixtefen.sdk.android.exts

import com.ixtefen.sdk.android.model.MSDKError

/**
 * A copy of the error with the given cause; a null cause returns this same error.
 */
infix fun MSDKError.withCause(cause: Throwable?): MSDKError =
    if (cause == null) this else copy(errorCause = cause)

/**
 * A copy of the error whose cause carries the given message; a null message returns this same
 * error.
 */
infix fun MSDKError.withCauseMessage(causeMessage: String?): MSDKError =
    if (causeMessage == null) this else withCause(Throwable(causeMessage))
