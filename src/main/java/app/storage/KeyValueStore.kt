package app.storage

/** A string key-value store (SharedPreferenceStore keeps one in SharedPreferences). */
interface KeyValueStore {
    fun putAll(map: Map<String, Any?>): Boolean

    fun getString(key: String): String

    fun remove(vararg keys: String)
}
