package com.ixtefen.sdk.android.exts

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.model.MSDKError

/**
 * [Callback] extensions.
 */


/**
 * Reports the specified [MSDKError] from SDK to the receiver [Callback]
 * with given cause throwable.
 *
 * @see onResult
 * @see Callback.onResult
 * @see withCause
 */
fun <T> Callback<T>.onResult(
    error: MSDKError,
    cause: Throwable?
) {
    onResult(Result.Failure(error.withCause(cause)))
}

/**
 * Reports the specified [MSDKError] from SDK to the receiver [Callback]
 * with given cause message.
 *
 * @see onResult
 * @see Callback.onResult
 * @see withCauseMessage
 */
fun <T> Callback<T>.onResult(
    error: MSDKError,
    causeMessage: String? = null
) {
    // Because causeMessage defaults to null, onResult(error) resolves here. A literal null as the
    // second argument matches both overloads and does not compile.
    onResult(Result.Failure(error.withCauseMessage(causeMessage)))
}

/**
 * Reports the specify data [T] to the receiver [Callback].
 *
 * @see onResult
 * @see Callback.onResult
 */
fun <T> Callback<T>.onResult(data: T) {
    onResult(Result.Success(data))
}
