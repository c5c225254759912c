/*
 * Keeps a string-keyed map as one encoded string in a single file through a LogWriter, using the
 * supplied MapCodec to convert between the two. The put and get operations each launch a coroutine
 * in the given scope on the immediate main dispatcher, and they report to the caller through
 * ResultCallback. remove is a read-modify-write: it reads the whole map, drops the keys and writes
 * the whole map back. clear is the only operation that acts synchronously.
 */
package app.storage

import app.callback.Result2
import app.callback.ResultCallback
import app.net.helpers.toMutableMapCompat
import app.net.helpers.withMessage
import evlenex.FileStoreFactory
import evlenex.LogWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import msdk.ErrorCodes
import java.io.File

class ExternalFileStore(
    private val scope: CoroutineScope,
    private val parser: MapCodec,
    externalFile: File,
    encrypted: Boolean = false
) : AsyncKeyValueStore, GuestDataStore {

    private val store: LogWriter = FileStoreFactory.create(externalFile, encrypted)

    /**
     * String <-> Map codec used by this external store.
     */
    interface MapCodec {
        fun encode(map: Map<String, Any?>): String
        fun decode(json: String): Map<String, Any?>?
    }

    override fun put(map: Map<String, Any?>, callback: ResultCallback) {
        writeMapAsync(map, callback)
    }

    /**
     * No result reaches the caller, so neither a missing file nor a failed write-back is reported.
     */
    override fun remove(vararg keys: String) {
        val dummyCallback = object : ResultCallback {
            override fun onResult(result: Result2) {
                removeKeysFromMap(keys, result)
            }
        }
        readAllAsync(dummyCallback)
    }

    /**
     * This runs on the caller's thread, outside the scope, so it is not queued behind reads or
     * writes that were already launched.
     */
    override fun clear() {
        if (store.exists()) {
            store.delete()
        }
    }

    override fun get(callback: ResultCallback) {
        readAllAsync(callback)
    }

    /* ---------------- helpers -------------------------------- */

    private fun removeKeysFromMap(keys: Array<out String>, result: Result2) {
        if (result is Result2.Success) {
            // A failed read, a null decode result or non-map data ends the removal without writing
            // anything.
            val map = result.data as? Map<String, Any?> ?: return
            val mutable = map.toMutableMapCompat()

            var changed = false
            keys.forEach { key ->
                if (mutable.remove(key) != null) changed = true
            }
            if (changed) writeMapAsync(mutable, null)
        }
    }

    private fun readAllAsync(callback: ResultCallback) {
        scope.launch(Dispatchers.Main.immediate) {
            if (!store.exists()) {
                // A missing file is reported as a failure carrying FILE_NOT_FOUND, not as an empty
                // map.
                callback.onResult(Result2.Failure(withMessage(ErrorCodes.FILE_NOT_FOUND, null)))
                return@launch
            }

            val json = store.read()
            // If decode returns null, that null is still delivered inside a Success.
            val map = parser.decode(json)

            callback.onResult(Result2.Success(map))
        }
    }

    private fun writeMapAsync(map: Map<String, Any?>, callback: ResultCallback?) {
        scope.launch(Dispatchers.Main.immediate) {
            val json = parser.encode(map)
            val ok = store.write(json)

            // Every write failure is reported with UNSUPPORTED_OPERATION, but only when a callback
            // was given.
            callback?.let { cb ->
                val result = if (ok) {
                    Result2.success
                } else {
                    Result2.Failure(withMessage(ErrorCodes.UNSUPPORTED_OPERATION, "Failed to write to external storage"))
                }
                cb.onResult(result)
            }
        }
    }

}
