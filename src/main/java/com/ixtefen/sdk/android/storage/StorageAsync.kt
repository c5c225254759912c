/*
 * Combines asynchronous reading, asynchronous writing and deletion into one storage contract.
 */
package com.ixtefen.sdk.android.storage

internal interface StorageAsync: StorageAsyncReader, StorageAsyncWriter, StorageDeleter
