/*
 * Implementations supply only whole-map loads. Single-key loads pick one entry and return "" when
 * the key is absent.
 */
package com.ixtefen.sdk.android.storage

interface StorageReader {
    fun load(key: String, callback: (String) -> Unit) {
        load { map -> callback(map[key].orEmpty()) }
    }

    fun load(callback: (Map<String, String>) -> Unit)

    fun loadSync(key: String): String = loadSync()[key].orEmpty()

    fun loadSync(): Map<String, String>
}
