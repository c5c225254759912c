package com.ixtefen.sdk.android.storage

/**
 * To allow the delete and clear function for the storage
 *
 */

internal interface StorageDeleter {
    fun delete(vararg keys: String)
    /**
     * PersistentStorage deletes its file here, so a later read fails with FILE_NOT_FOUND.
     */
    fun clear()
}
