package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.model.ApiHost
import com.ixtefen.sdk.android.model.ApiProductionHost
<<<<<<< HEAD
import app.network.ApiEnvironment
import app.network.ApiHostRegistry
=======
import com.ixtefen.sdk.android.model.CommonApiHost
import app.network.ClientFactory
>>>>>>> login2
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
        // Unregistered types take the host registered in ApiHostRegistry (the SDK's start-up fills
        // that one), so both versions' APIs resolve the same base URL from the host settings.
        return hosts[type] ?: ApiHost(productionHost = ApiProductionHost(""), overrideHost = {
            ApiHostRegistry.getHost(ApiEnvironment.valueOf(type.name)).resolveUrl()
        })
    }

    fun getProductionHosts(): List<ApiProductionHost> {
        return hosts.values.map { it.productionHost }
    }

}
