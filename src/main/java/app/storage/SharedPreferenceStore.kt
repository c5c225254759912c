/*
 * Stores string values in one SharedPreferences file obtained from the application held by
 * SdkCore. When encrypted is true, the file is opened through the one-argument helper; otherwise
 * it is opened through the platform call with MODE_PRIVATE.
 */
package app.storage

import android.content.Context
import androidx.core.content.edit
import app.callback.SdkCore
import app.net.helpers.getSharedPreferences

class SharedPreferenceStore(
    fileName: String,
    encrypted: Boolean = true
) : KeyValueStore {

    private val prefs = if (encrypted) {
        SdkCore.instance.application.getSharedPreferences(
            fileName
        )
    } else {
        SdkCore.instance
            .application
            .getSharedPreferences(
                fileName,
                Context.MODE_PRIVATE
            )
    }

    /**
     * Every non-String value, including null and numbers, is stored as an empty string, so putting
     * 42 reads back as "".
     */
    private fun Any?.asString(): String =
        if (this is String) this else ""

    override fun putAll(map: Map<String, Any?>): Boolean {
        // By default the core-ktx edit block applies its changes asynchronously, so returning true
        // does not confirm that they reached disk.
        prefs.edit {
            map.forEach { (key, value) -> putString(key, value.asString()) }
        }
        return true
    }

    override fun getString(key: String): String {
        // A missing key and a stored empty string both read back as "".
        return prefs.getString(key, "") ?: ""
    }

    override fun remove(vararg keys: String) {
        prefs.edit {
            keys.forEach { key -> remove(key) }
        }
    }
}
