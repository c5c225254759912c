/*
 * Keeps a guest uid and password consistent across three storages, with the shared-preference
 * store as the source of truth. The account store and the persistent store are mirrors that get
 * written after it. Saving or deleting writes through every store and then forces a cloud backup
 * sync. backupAccount first asks for permissions, then copies the primary credentials into
 * persistent storage. findBackAccount works the other way, reading from persistent storage to
 * restore the primary and account stores.
 */
package com.ixtefen.sdk.android.login.guest

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.guest.backup.GuestCloudBackupAgent
import com.ixtefen.sdk.android.login.guest.storage.BaseGuestStorage
import com.ixtefen.sdk.android.login.guest.storage.GuestAccountStorage
import com.ixtefen.sdk.android.login.guest.storage.GuestPersistentStorage
import com.ixtefen.sdk.android.login.guest.storage.GuestSharedPrefStorage
import com.ixtefen.sdk.android.login.model.GuestAccount
import com.ixtefen.sdk.android.model.CommonError

class GuestAccountManager(activity: Activity) {

    /**
     * All three stores are created lazily on first use, so a call that needs only the
     * shared-preference store never builds the other two.
     */
    private val guestPersistentStorage by lazy {
        GuestPersistentStorage(activity)
    }
    private val guestAccountStorage by lazy {
        GuestAccountStorage(activity)
    }
    private val guestSharedPrefStorage by lazy {
        GuestSharedPrefStorage()
    }

    /**
     * An empty uid from the primary store counts as having no guest account.
     */
    fun hasGuestAccount(): Boolean {
        val uid = guestSharedPrefStorage.getUIDSync()
        return uid.isNotEmpty()
    }

    /**
     * The uid is read before anything is deleted, so the caller gets back the uid that was
     * removed; the order the stores are cleared in is primary first.
     */
    fun deleteAccount(): String? {
        val guestSharedPrefUid = guestSharedPrefStorage.getUIDSync()

        val storages = arrayOf(
            guestSharedPrefStorage,
            guestPersistentStorage,
            guestAccountStorage
        )

        storages.forEach {
            it.deleteAccount()
        }

        // Runs after every store is cleared, so the cloud backup reflects the deletion.
        GuestCloudBackupAgent.forceSync()

        return guestSharedPrefUid
    }

    /**
     * Besides returning the primary uid, this backfills the account and persistent stores through
     * saveAccountIfAbsent, so each read can write.
     */
    fun getUID(): String {
        val guestSharedPrefUid = guestSharedPrefStorage.getUIDSync()
        val guestSharedPrefPassword = guestSharedPrefStorage.getPasswordSync()


        val storages = arrayOf(
            guestAccountStorage,
            guestPersistentStorage
        )

        storages.forEach {
            it.saveAccountIfAbsent(guestSharedPrefUid, guestSharedPrefPassword)
        }

        return guestSharedPrefUid
    }

    fun getPassword(): String {
        return guestSharedPrefStorage.getPasswordSync()
    }

    /**
     * Rejects any uid that does not parse as an unsigned long: "123" passes, while "-1" or "abc"
     * returns false before any store is touched.
     */
    fun saveAccount(uid: String, password: String): Boolean {

        // Check if the uid is valid
        uid.toULongOrNull() ?: return false

        val guestSharedPrefSaved =
            guestSharedPrefStorage.saveAccountSync(uid, password)

        // The mirrors and the cloud sync run only if the primary save succeeded, and the return
        // value reflects that save alone.
        if (guestSharedPrefSaved) {
            val storages = arrayOf<BaseGuestStorage>(
                guestAccountStorage,
                guestPersistentStorage
            )
            storages.forEach {
                it.saveAccount(uid, password)
            }

            GuestCloudBackupAgent.forceSync()
        }

        return guestSharedPrefSaved
    }

    fun requestPermissions(callback: (Boolean) -> Unit) {
        guestPersistentStorage.requestPermissions(callback)
    }

    fun backupAccount(callback: Callback<GuestAccount>) {
        requestPermissions { success ->
            if (success) {
                val guestUid = guestSharedPrefStorage.getUIDSync()
                val guestPassword = guestSharedPrefStorage.getPasswordSync()

                // An empty uid or password fails with INVALID_PARAMETERS instead of writing blanks
                // to persistent storage.
                if (guestUid.isEmpty() || guestPassword.isEmpty()) {
                    val error = CommonError.INVALID_PARAMETERS.withCauseMessage(null)
                    callback.onResult(Result.Failure(error))
                    return@requestPermissions
                }

                // The callback result depends only on the persistent write; on success it carries
                // the credentials just copied.
                guestPersistentStorage.saveAccount(guestUid, guestPassword) { success ->
                    val result =
                        if (success) Result.Success(GuestAccount(guestUid, guestPassword)) else
                            Result.Failure(CommonError.UNKNOWN_ERROR)
                    callback.onResult(result)
                }
            } else {
                val error = CommonError.USER_DENIED_REQUEST.withCauseMessage(null)
                callback.onResult(Result.Failure(error))
            }
        }
    }

    /**
     * Exits early with INVALID_PARAMETERS when local backup is disabled in the SDK config.
     */
    suspend fun findBackAccount(): Result<GuestAccount> {
        if (!MSDK.configs.enableLocalBackup) {
            val error = CommonError.INVALID_PARAMETERS.withCauseMessage("enableLocalBackup is false in the MSDK.configs")
            return Result.Failure(error)
        }
        Logger.d("find back guest via local")
        val result = guestPersistentStorage.findBackAccountAsync()
        if (result is Result.Failure) {
            return result
        }
        // The cast holds because the Failure case has already returned.
        val data = (result as Result.Success).data
        if (data.uid.isEmpty() || data.password.isEmpty()) {
            val error = CommonError.INVALID_PARAMETERS.withCauseMessage("Guest uid or password is empty")
            return Result.Failure(error)
        }

        // Restored credentials go to the primary store first; the account store is written only if
        // that succeeds, and the persistent store is left alone because it is the source.
        val saved = guestSharedPrefStorage.saveAccountSync(data.uid, data.password)

        if (saved) {
            guestAccountStorage.saveAccount(data.uid, data.password)
        }

        // On success the original Success result from persistent storage is returned unchanged.
        return if (saved) result else Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage("Restore guest account failed"))
    }
}
