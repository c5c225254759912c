/*
 * Describes an API host with an optional backup. Domains get the app id as a prefix when
 * appIdPrefix is set and the id is non-empty.
 */
package com.ixtefen.sdk.android.model

import com.ixtefen.sdk.android.http.BackupHostProvider
import com.ixtefen.sdk.android.utils.MetaDataProvider

class ApiProductionHost(
    val host: String,
    val backupHost: String = "",
    val appIdPrefix: Boolean = true
) {

    private fun buildDomain(host: String) = if (appIdPrefix) {
        MetaDataProvider.getAppId().let { appId ->
            if (appId.isEmpty()) {
                host
            } else {
                "$appId.$host"
            }
        }
    } else host

    fun domain() = buildDomain(host)

    fun backupHostProvider() = BackupHostProvider {
        // A host containing the primary host maps to the backup domain; for example, app id a1
        // gives a1.backup. Any other host, or an empty backup, gives null.
        if (it.contains(this.host) && backupHost.isNotEmpty()) {
            buildDomain(backupHost)
        } else null
    }
}
