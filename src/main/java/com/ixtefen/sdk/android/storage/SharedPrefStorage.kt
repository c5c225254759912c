/*
 * Stores string values in Android SharedPreferences, through the evlenex encrypted wrapper when
 * crypto is set and a private preferences file otherwise. Every call runs on the caller's thread,
 * and the callback variants just call the synchronous ones.
 */
package com.ixtefen.sdk.android.storage

import android.content.Context
import android.content.SharedPreferences
import com.ixtefen.sdk.android.MSDK
import evlenex.EncryptedPreferences

internal class SharedPrefStorage(fileName: String, crypto: Boolean = true) : Storage {
    /**
     * When crypto is set, the encrypted preferences (evlenex) are used; otherwise this is a plain
     * private preferences file.
     */
    private val sp: SharedPreferences =
        if (crypto) {
            EncryptedPreferences(MSDK.application, fileName).getPreferences()
        } else {
            MSDK.application.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        }

    override fun save(key: String, value: String, callback: (Boolean) -> Unit) = super.save(key, value, callback)

    override fun save(map: Map<String, String>, callback: (Boolean) -> Unit) {
        val status = saveSync(map)
        callback(status)
    }

    override fun saveSync(key: String, value: String): Boolean = super.saveSync(key, value)

    /**
     * apply() queues the write to disk and returns at once, so true comes back without waiting for
     * the write.
     */
    override fun saveSync(map: Map<String, String>): Boolean {
        sp.edit().apply {
            map.forEach { (key, value) -> this.putString(key, serialize(value)) }
        }.apply()
        return true
    }

    /**
     * Anything that is not a String is stored as an empty string.
     */
    private fun serialize(o: Any?): String {
        return if (o is String) o else ""
    }

    override fun clear() {
        sp.edit().apply {
            clear()
        }.apply()
    }

    override fun load(key: String, callback: (String) -> Unit) {
        callback(loadSync(key))
    }

    override fun load(callback: (Map<String, String>) -> Unit) {
        callback(loadSync())
    }

    /**
     * A missing key yields "" rather than null.
     */
    override fun loadSync(key: String): String = sp.getString(key, "") ?: ""

    override fun loadSync(): Map<String, String> {
        // toString turns any non-string value in the preferences into its text, so an Int 5
        // becomes "5".
        return sp.all.entries.associate { (key, value) -> key to value.toString() }
    }

    override fun remove(vararg keys: String) {
        sp.edit().apply {
            keys.forEach { key -> this.remove(key) }
        }.apply()
    }
}
