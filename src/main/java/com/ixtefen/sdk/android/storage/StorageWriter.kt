/*
 * Single-key saves go through the map versions as one-entry maps. Callbacks default to doing
 * nothing.
 */
package com.ixtefen.sdk.android.storage

interface StorageWriter {
    fun save(key: String, value: String, callback: (Boolean) -> Unit = {}) {
        save(map = mapOf(key to value), callback = callback)
    }

    fun save(map: Map<String, String>, callback: (Boolean) -> Unit = {})

    fun saveSync(key: String, value: String): Boolean {
        return saveSync(map = mapOf(key to value))
    }

    fun saveSync(map: Map<String, String>): Boolean

    fun remove(vararg keys: String)

    fun clear()
}
