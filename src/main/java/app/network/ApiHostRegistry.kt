/*
 * Keeps one HostConfig per ApiEnvironment in a concurrent map, and registering the same
 * environment again replaces its entry. getHost falls back to a fresh MsdkConfig when nothing is
 * registered.
 */
package app.network

import java.util.concurrent.ConcurrentHashMap
import msdk.DomainHost
import msdk.HostConfig
import msdk.MsdkConfig

object ApiHostRegistry {

    private val hosts = ConcurrentHashMap<ApiEnvironment, HostConfig>()

    fun register(type: ApiEnvironment, apiHost: HostConfig) {
        hosts[type] = apiHost
        val productionHost = apiHost.productionHost
        // Only a production host with a non-empty backupHost has its hostMatcher passed to
        // ClientFactory.registerHost.
        if (productionHost.backupHost.isNotEmpty()) {
            ClientFactory.registerHost(productionHost.hostMatcher)
        }
    }

    fun registerProduction(type: ApiEnvironment, productionHost: DomainHost) {
        register(type, HostConfig(productionHost = productionHost))
    }

    fun getHost(type: ApiEnvironment): HostConfig {
        return hosts[type] ?: MsdkConfig()
    }
}
