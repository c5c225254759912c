/*
 * Defines the storage key names for guest uid and password that every subclass reads and writes.
 * The keys depend on the SdkCore environment each time they are read. Production uses plain keys
 * and any other environment adds "_sandbox", so sandbox and production credentials never overwrite
 * each other. By default, clearing guest credentials clears both keys through the subclass's
 * clearKeys.
 */
package guest.auth2

import app.callback.SdkCore
import app.callback.SdkCore.Environment
import app.net.helpers.getSdkPackage
import app.storage.GuestDataStore
import guest.model.GuestCredentials

/**
 * Base for guest account credential persistence.
 * Provides environment-aware key generation and conversion of credentials to a storage map.
 */
abstract class GuestCredentialStore : GuestDataStore {

    override fun clearGuestCredentials() {
        clearKeys(uidKey, passwordKey)
    }

    companion object Keys {

        private fun uidKey(suffix: String) = "${getSdkPackage(SdkCore)}.guest_uid$suffix"

        private fun passwordKey(suffix: String) = "${getSdkPackage(SdkCore)}.guest_password$suffix"

        val uidKey: String
            get() = when (SdkCore.configs.environment) {
                Environment.PRODUCTION -> uidKey("")
                else -> uidKey("_sandbox")
            }

        val passwordKey: String
            get() = when (SdkCore.configs.environment) {
                Environment.PRODUCTION -> passwordKey("")
                else -> passwordKey("_sandbox")
            }

        /**
         * Builds the map that is passed to saveCredentials, keyed for the current environment.
         */
        fun toStorageMap(credentials: GuestCredentials): Map<String, String> =
            mapOf(uidKey to credentials.uid, passwordKey to credentials.password)
    }
}
