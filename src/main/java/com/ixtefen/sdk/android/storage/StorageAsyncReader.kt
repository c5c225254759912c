/*
 * Asynchronous reads of stored string pairs, where a single-key lookup filters the whole-map read.
 */
package com.ixtefen.sdk.android.storage

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result

internal interface StorageAsyncReader {
    fun read(callback: Callback<Map<String, String>>)

    fun read(key: String, callback: Callback<String>) {
        read { result ->
            when (result) {
                is Result.Success -> {
                    // A missing key yields an empty string, indistinguishable from a stored empty
                    // value.
                    callback.onResult(Result.Success(result.data[key] ?: ""))
                }

                is Result.Failure -> callback.onResult(result)
            }
        }
    }

}
