/*
 * Adds to permission requests and key-value storage a suspend lookup that rebuilds a guest account
 * from two stored keys.
 */
package com.ixtefen.sdk.android.login.guest.backup

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.model.GuestAccount
import com.ixtefen.sdk.android.storage.Storage

internal interface GuestLocalBackup : GuestLocalBackupPermissions, Storage {

    suspend fun findBackAccountAsync(uidKey: String, passwordKey: String): Result<GuestAccount>

}
