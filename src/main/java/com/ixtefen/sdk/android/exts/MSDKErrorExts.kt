package com.ixtefen.sdk.android.exts

import com.ixtefen.sdk.android.model.MSDKError

/**
 * A null cause returns this same error; otherwise a copy keeps the code and message.
 */
fun MSDKError.withCause(cause: Throwable?): MSDKError = if (cause == null) this else copy(errorCause = cause)

/**
 * Adds moreMessage to the cause's message; empty parts are skipped.
 */
fun MSDKError.withCauseMessage(moreMessage: String?): MSDKError =
    withCause(Throwable(listOf(errorCause.message, moreMessage).filterNot { it.isNullOrEmpty() }.joinToString(", ")))
