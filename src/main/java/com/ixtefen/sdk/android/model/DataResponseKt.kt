/*
 * Unwraps a Result of DataResponse into a Result of its payload and passes failures through
 * unchanged.
 */
@file:JvmName("DataResponseKt")

package com.ixtefen.sdk.android.model

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.gson.GsonFactory

internal fun <T> Result<DataResponse<T>>.transform(
    errorTransformer: ((DataResponse<T>) -> MSDKError)? = null
): Result<T> = when (this) {
    is Result.Success -> {
        data.getData()?.let {
            Result.Success(it)
        } ?: run {
            // A null payload becomes a failure. It carries the transformer's error, or
            // SERVER_ERROR when there is no transformer, with the whole response as JSON for its
            // cause message.
            val error = errorTransformer?.invoke(data) ?: CommonError.SERVER_ERROR
            Result.Failure(
                error.withCauseMessage(
                    GsonFactory.gson
                        .toJson(data)
                )
            )
        }
    }
    is Result.Failure -> this
}
