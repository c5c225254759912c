/*
 * Asynchronous writes of string pairs, where single-pair writes delegate to the map-based write.
 */
package com.ixtefen.sdk.android.storage

import com.ixtefen.sdk.android.Callback

internal interface StorageAsyncWriter {
    fun write(map: Map<String, String>, callback: Callback<String>)
    fun write(key: String, value: String, callback: Callback<String>) {
        write(mapOf(key to value), callback)
    }

}
