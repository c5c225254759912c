/*
 * Gives callback-based permission requests a default suspend form that resumes with the callback's
 * granted result.
 */
package com.ixtefen.sdk.android.login.guest.backup

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal interface GuestLocalBackupPermissions {

    fun requestPermissions(callback: (Boolean) -> Unit)

    suspend fun requestPermissions(): Boolean = suspendCancellableCoroutine {
        requestPermissions { result ->
            it.resume(result)
        }
    }

}
