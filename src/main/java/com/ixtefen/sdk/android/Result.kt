package com.ixtefen.sdk.android

import com.ixtefen.sdk.android.model.MSDKError

/**
 * Result of an SDK call: either [Success] carrying data or [Failure] carrying an [MSDKError].
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Failure(val error: MSDKError) : Result<Nothing>() {
        constructor(code: Int, errorMessage: String) : this(
            MSDKError(
                code = code,
                detail = errorMessage,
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
