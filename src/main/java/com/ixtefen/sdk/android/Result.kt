package com.ixtefen.sdk.android

import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.exts.withCause
import com.ixtefen.sdk.android.log.ExceptionReporter
import com.ixtefen.sdk.android.model.CommonError
import java.util.concurrent.CancellationException

/**
 * Result of an SDK call: either [Success] carrying data or [Failure] carrying an [MSDKError].
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Failure(val error: MSDKError) : Result<Nothing>() {
        constructor(code: Int, errorMessage: String) : this(
            MSDKError(
                code = code,
                errorMessage = errorMessage,
            )
        )
    }

    companion object {
        /**
         * Shared success whose data is the string "Success", not a payload.
         */
        val SUCCESS = Success("Success")
    }

    inline val isSuccess: Boolean
        get() = this is Success

    inline val isFailed: Boolean
        get() = this is Failure

    fun unwrapOrNull(): T? = (this as? Success)?.data

    /**
     * Throws ClassCastException on Failure; check isSuccess or use unwrapOrNull.
     */
    fun unwrap(): T = (this as Success).data

    /**
     * Throws ClassCastException on Success; check isFailed first.
     */
    val errorInfo: MSDKError
        get() = (this as Failure).error
}

fun <T> Result<T>.unwrapOr(default: () -> T): T {
    return when (this) {
        is Result.Success -> {
            // A Success holding null also falls back to the default, not only a Failure.
            this.data ?: default()
        }
        is Result.Failure -> {
            default()
        }
    }
}

inline fun <T, R> Result<T>.map(transform: (T) -> R): Result<R> {
    return when (this) {
        is Result.Success -> Result.Success(transform(data))
        is Result.Failure -> this
    }
}

inline fun <T, R> Result<T>.fold(
    onSuccess: (T) -> R,
    onFailure: (Result.Failure) -> R
): R {
    return when (this) {
        is Result.Success -> onSuccess(data)
        is Result.Failure -> onFailure(this)
    }
}

inline fun <T, R> Result<T>.flatMap(transform: (T) -> Result<R>): Result<R> {
    return when (this) {
        is Result.Success -> transform(data)
        is Result.Failure -> this
    }
}

inline fun <T> Result<T>.onFailure(onFailure: (Result.Failure) -> Unit): Result<T> {
    if (this is Result.Failure) {
        onFailure(this)
    }
    return this
}

inline fun <T> Result<T>.flatFailure(onFailure: (error: MSDKError) -> Unit): Result<T> {
    if (this is Result.Failure) {
        onFailure(this.error)
    }
    return this
}

inline fun <T> Result<T>.onSuccess(onSuccess: (Result.Success<T>) -> Unit): Result<T> {
    if (this is Result.Success) {
        onSuccess(this)
    }
    return this
}

inline fun <T> Result<T>.flatSuccess(onSuccess: (data: T) -> Unit): Result<T> {
    if (this is Result.Success) {
        onSuccess(this.data)
    }
    return this
}

/**
 * Wraps any thrown error into a failure; reports it using ExceptionReporter when [reportError] is set
 */
fun <R> runCatchingErrorBlocking(
    reportError: Boolean = false,
    block: () -> R
): Result<R> {
    // Every Throwable becomes a Failure and none is rethrown.
    return try {
        Result.Success(block())
    } catch (e: Throwable) {
        e.toResult(reportError)
    }
}

/**
 * Wraps any thrown error into a failure; reports it using ExceptionReporter when [reportError] is set
 */
suspend fun <R> runCatchingError(
    reportError: Boolean = false,
    block: suspend () -> R,
): Result<R> {
    // CancellationException is caught here too and turned into a Failure rather than propagated.
    return try {
        Result.Success(block())
    } catch (e: Throwable) {
        e.toResult(reportError)
    }
}

private fun Throwable.toResult(reportError: Boolean): Result.Failure {
    // Reporting happens before classification, so MSDKErrors are reported as well.
    if (reportError) {
        ExceptionReporter.e(this)
    }
    return when {
        this is MSDKError -> Result.Failure(this)
        // A cancellation caused by an MSDKError surfaces that SDK error instead of UNKNOWN_ERROR.
        this is CancellationException && cause is MSDKError -> Result.Failure(cause as MSDKError)
        else -> Result.Failure(CommonError.UNKNOWN_ERROR.withCause(this))
    }
}

fun Collection<Result<*>>.findAnyFailure(): Result.Failure? {
    // Gives the first failure in iteration order; null for an empty collection or when all
    // succeeded.
    return filterIsInstance<Result.Failure>()
        .firstOrNull()
}

/**
 * Returning failure if there's one.
 * This is useful when you have a collection of results and you want to just find error for any
 * of the failure.
 */
inline fun <T, R> Collection<Result<T>>.flatMapResults(action: (Collection<Result<T>>) -> Result<R>): Result<R> {
    // The action runs only when no result failed, and an empty collection still reaches it.
    return findAnyFailure() ?: action(this)
}
