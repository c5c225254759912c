package com.ixtefen.sdk.android.security

/**
 * File to read and write text content.
 */
interface TextFile {

    fun exists(): Boolean

    fun delete(): Boolean

    @Throws(OutOfMemoryError::class)
    suspend fun readTextAsync(): String

    /**
     * Overwrite defaults to true, so existing content is replaced unless stated otherwise.
     */
    suspend fun writeTextAsync(text: String, overwrite: Boolean = true)

}
