/*
 * Asks the providers in list order and returns the first non-null backup host, or null when none
 * gives one or the list is empty.
 */
package com.ixtefen.sdk.android.http

class BackupHostFinder(private val providers: List<BackupHostProvider>) :
    BackupHostProvider {
    override fun getBackupHost(host: String): String? {
        providers.forEach { provider ->
            val backupHost = provider.getBackupHost(host)
            if (backupHost != null) {
                // Returning here means later providers are never asked.
                return backupHost
            }
        }
        return null
    }
}
