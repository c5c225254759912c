/*
 * Keeps a string map as one JSON document in a file, optionally encrypted, and reads and writes it
 * only in coroutines launched on the main dispatcher. Every change loads the whole map, edits it
 * in memory and rewrites the file, with the map wrapped under dataKey by the Storage helpers.
 * Synchronous access only logs a warning.
 */
package com.ixtefen.sdk.android.storage

import com.ixtefen.sdk.android.exts.asMutableMap
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.security.TextFile
import com.ixtefen.sdk.android.security.TextFileFactory
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PersistentStorage(
    private val coroutineScope: CoroutineScope,
    private val dataKey: String,
    externalFolderPath: String,
    externalFileName: String,
    crypto: Boolean = true,
) : Storage {
    private val textFile: TextFile =
        TextFileFactory.createTextFile(
            File(externalFolderPath, externalFileName),
            crypto,
        )

    override fun save(key: String, value: String, callback: (Boolean) -> Unit) = super.save(key, value, callback)

    override fun save(map: Map<String, String>, callback: (Boolean) -> Unit) {
        // New values replace stored ones with the same key: stored {a=1,b=2} plus {b=3} is written
        // as {a=1,b=3}.
        loadFromExternalAsync { contents ->
            val status = saveToExternal(contents + map)
            callback(status)
        }
    }

    override fun saveSync(key: String, value: String): Boolean = super.saveSync(key, value)

    override fun saveSync(map: Map<String, String>): Boolean {
        Logger.w("can not save synchronously", false)
        return false
    }

    private fun saveToExternal(contents: Map<String, String>): Boolean {
        coroutineScope.launch(Dispatchers.Main.immediate) {
            val content = mapToContent(key = dataKey, map = contents)
            textFile.writeTextAsync(content)
        }
        return true
    }

    override fun load(key: String, callback: (String) -> Unit) = super.load(key, callback)

    override fun load(callback: (Map<String, String>) -> Unit) {
        loadFromExternalAsync(callback)
    }

    override fun loadSync(key: String): String = super.loadSync(key)

    /**
     * Because this returns an empty map, the inherited loadSync(key) returns an empty string for
     * every key.
     */
    override fun loadSync(): Map<String, String> {
        Logger.w("can not load synchronously", false)
        return emptyMap()
    }

    private fun loadFromExternalAsync(callback: (Map<String, String>) -> Unit) {
        coroutineScope.launch(Dispatchers.Main.immediate) {
            // A missing file reads as an empty map, so the first save starts from nothing.
            val content = if (!textFile.exists()) emptyMap() else
                contentToMap(key = dataKey, content = textFile.readTextAsync())
            callback(content)
        }
    }

    override fun remove(vararg keys: String) {
        loadFromExternalAsync { contents ->
            val map = contents.asMutableMap()
            // map.remove runs before the ||, so every key is removed even after an earlier hit;
            // for keys "a","b" with only "b" stored the result is true and the file is rewritten
            // once.
            val removed = keys.fold(false) { removed, key -> map.remove(key) != null || removed }
            if (removed) saveToExternal(map)
        }
    }

    override fun clear() {
        // Deletes the file directly, outside the coroutine used by loads and saves.
        if (textFile.exists()) {
            textFile.delete()
        }
    }
}
