/*
 * Guest credential store backed by a SharedPreferenceStore named after the SDK package plus
 * ".persist.fallback". Reads and writes go straight to that store under the environment-dependent
 * keys from the base class, and removals go through storage.remove.
 */
package guest.auth2

import app.callback.SdkCore
import app.net.helpers.getSdkPackage
import app.storage.KeyValueStore
import app.storage.SharedPreferenceStore

/**
 * Simple SharedPreferences-backed guest credential store.
 */
class SharedPrefGuestStore(
    private val storage: SharedPreferenceStore = SharedPreferenceStore(Constants.fallbackKey(), false),
) : GuestCredentialStore(), KeyValueStore {

    companion object Constants {

        fun fallbackKey() = "${getSdkPackage(SdkCore)}.persist.fallback"
    }

    fun getUid(): String = readValue(Keys.uidKey)

    fun getPassword(): String = readValue(Keys.passwordKey)

    fun readValue(key: String): String = storage.getString(key)

    override fun clearKeys(vararg keys: String) {
        storage.remove(*keys)
    }

    /**
     * Returns whatever putAll reports, so failure handling is left to SharedPreferenceStore.
     */
    override fun saveCredentials(map: Map<String, String>): Boolean = storage.putAll(map)
}
