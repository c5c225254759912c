/*
 * Handles guest credentials on top of the generic Storage operations, which subclasses supply. The
 * UID and password always travel together as one two-entry map, so both go through a single save
 * call, and they are read back one key at a time. Every key name is rebuilt on each access from
 * the storage name prefix and the configured environment. Production and every other environment
 * therefore keep separate credentials in the same store.
 */
package com.ixtefen.sdk.android.login.guest.storage

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.storage.Storage

internal abstract class BaseGuestStorage : Storage {
    open fun deleteAccount() {
        // Removes only the two credential keys of the current environment; the pair stored under
        // the other environment's keys stays.
        remove(UIDKey, PasswordKey)
    }

    private fun accountToMap(uid: String, password: String): Map<String, String> {
        return mapOf(
            UIDKey to uid,
            PasswordKey to password,
        )
    }

    fun saveAccountSync(uid: String, password: String): Boolean {
        return saveSync(accountToMap(uid, password))
    }

    fun saveAccount(
        uid: String,
        password: String,
        callback: (Boolean) -> Unit = {}
    ) {
        save(accountToMap(uid, password), callback)
    }

    fun saveAccountIfAbsent(uid: String, password: String) {
        // Reads the UID asynchronously, so any save happens inside the callback after this method
        // has returned. An existing non-empty UID is never overwritten, and an empty uid or
        // password is never written.
        getUID { existing ->
            if (existing.isNotEmpty()) {
                // do nothing
            } else if (uid.isNotEmpty() && password.isNotEmpty()) {
                saveAccount(uid, password)
            }
        }
    }

    protected val UIDKey: String
        get() = when (MSDK.configs.environment) {
            MSDK.Environment.PRODUCTION -> GUEST_UID_KEY
            else -> GUEST_UID_KEY_SANDBOX
        }

    protected val PasswordKey: String
        get() = when (MSDK.configs.environment) {
            MSDK.Environment.PRODUCTION -> GUEST_PASSWORD_KEY
            else -> GUEST_PASSWORD_KEY_SANDBOX
        }

    /**
     * Get UID asynchronously.
     *
     * @param callback returns UID
     */
    private fun getUID(callback: (String) -> Unit) {
        load(key = UIDKey, callback)
    }


    /**
     * Get UID synchronously.
     *
     * @return UID
     */
    fun getUIDSync(): String {
        return loadSync(UIDKey)
    }

    /**
     * Get Password synchronously.
     *
     * @return Password
     */
    fun getPasswordSync(): String {
        return loadSync(PasswordKey)
    }

    companion object {
        private val GUEST_UID_KEY: String
            get() = MSDK.getStorageNamePrefix() + ".guest_uid"
        private val GUEST_PASSWORD_KEY: String
            get() = MSDK.getStorageNamePrefix() + ".guest_password"
        private val GUEST_UID_KEY_SANDBOX: String
            get() = MSDK.getStorageNamePrefix() + ".guest_uid_sandbox"
        private val GUEST_PASSWORD_KEY_SANDBOX: String
            get() = MSDK.getStorageNamePrefix() + ".guest_password_sandbox"
    }
}
