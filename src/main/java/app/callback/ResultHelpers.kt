/*
 * Turns thrown exceptions and batches of outcomes into Result2 values: both runCatching variants
 * send any caught Throwable through toResult, and the collection helpers return the first Failure
 * in a batch.
 */
package app.callback

import app.net.helpers.withCause
import v1.CrashReporter
import msdk.ErrorCodes
import msdk.MsdkError
import java.util.concurrent.CancellationException

internal fun Collection<Result2<*>>.findFailure(): Result2.Failure? =
    firstOrNull { it is Result2.Failure } as? Result2.Failure

/**
 * transform runs only when every element is a Success; otherwise the first Failure in iteration
 * order is returned and transform is never called.
 */
internal fun <T, R> Collection<Result2<T>>.foldOrFirstFailure(transform: (Collection<Result2<T>>) -> Result2<R>): Result2<R> {
    val failure = findFailure()
    return if (failure != null) failure else transform(this)
}

/** The success data transformed; a failure passed on as it is. */
internal inline fun <T, R> Result2<T>.map(transform: (T) -> R): Result2<R> = when (this) {
    is Result2.Success -> Result2.Success(transform(data))
    is Result2.Failure -> this
}

internal fun <T> runCatching(reportCrashes: Boolean = false, block: () -> T): Result2<T> {
    return try {
        Result2.Success(block())
    } catch (t: Throwable) {
        t.toResult(reportCrashes)
    }
}

internal suspend fun <T> runCatchingSuspend(
    reportCrashes: Boolean = false,
    block: suspend () -> T
): Result2<T> {
    return try {
        Result2.Success(block())
    } catch (t: Throwable) {
        t.toResult(reportCrashes)
    }
}

/**
 * Reports first if asked. A CancellationException whose cause is an MsdkError yields that error;
 * anything else that is not an MsdkError becomes UNKNOWN_ERROR.withCause(this).
 */
private fun Throwable.toResult(reportCrashes: Boolean): Result2.Failure {
    if (reportCrashes) CrashReporter.reportException(this)
    return Result2.Failure(
        when (this) {
            is MsdkError -> this
            is CancellationException -> cause as? MsdkError
            else -> null
        } ?: ErrorCodes.UNKNOWN_ERROR.withCause(this)
    )
}
