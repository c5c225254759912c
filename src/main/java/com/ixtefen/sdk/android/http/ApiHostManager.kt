package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.model.ApiHost
import com.ixtefen.sdk.android.model.ApiProductionHost
import com.ixtefen.sdk.android.model.CommonApiHost
import app.network.ClientFactory
import java.util.concurrent.ConcurrentHashMap

object ApiHostManager {

    private val hosts = ConcurrentHashMap<ApiHostType, ApiHost>()

    fun addHost(type: ApiHostType, apiHost: ApiHost) {
        hosts[type] = apiHost
        val productionHost = apiHost.productionHost
        // Each call whose backup host is non-empty adds another provider, even if this type was
        // already registered.
        if (productionHost.backupHost.isNotEmpty()) {
            // register the backup host so requests to this host can fall back to it
            ClientFactory.registerHost(productionHost.backupHostProvider()::getBackupHost)
        }
    }

    fun addProductionHost(type: ApiHostType, productionHost: ApiProductionHost) {
        addHost(type, ApiHost(productionHost = productionHost))
    }

    fun getHost(type: ApiHostType): ApiHost {
        // Unregistered types get a new CommonApiHost instead of null, so callers always receive a
        // host.
        return hosts[type] ?: CommonApiHost()
    }

    fun getProductionHosts(): List<ApiProductionHost> {
        return hosts.values.map { it.productionHost }
    }

}
