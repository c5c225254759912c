/*
 * Maps a host to a backup host, or null when there is none; a lambda can implement it.
 */
package com.ixtefen.sdk.android.http

fun interface BackupHostProvider {
    fun getBackupHost(host: String): String?
}
