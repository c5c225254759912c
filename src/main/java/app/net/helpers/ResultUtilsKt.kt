/*
 * Makes MsdkError copies with a new cause or an appended message, keeping the code and message.
 */
package app.net.helpers

import msdk.MsdkError

/**
 * A null cause returns the receiver unchanged.
 */
internal fun MsdkError.withCause(cause: Throwable?): MsdkError = if (cause == null) this else {
    MsdkError(code = code, errorMessage = errorMessage, errorCause = cause)
}

internal inline infix fun MsdkError.withMessage(moreMessage: String?): MsdkError {
    // For example, a cause "timeout" plus "io" gives "timeout, io". Null or empty parts are
    // dropped, and a copy is always made.
    return withCause(Throwable(listOf(errorCause?.message, moreMessage).filterNot { it.isNullOrEmpty() }.joinToString(", ")))
}

@JvmName("withMessageOf")
internal fun withMessage(error: MsdkError, moreMessage: String?): MsdkError = error.withMessage(moreMessage)

@JvmName("withCauseOf")
internal fun withCause(error: MsdkError, cause: Throwable?): MsdkError = error.withCause(cause)
