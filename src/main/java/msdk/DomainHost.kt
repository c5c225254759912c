package msdk

import app.device.BuildInfo
import app.network.HostPredicate

class DomainHost(
    val host: String,
    val backupHost: String = "",
    private val useEnvPrefix: Boolean = true
) {

    /**
     * With useEnvPrefix and prefix "p", host "a.com" resolves to "p.a.com". An empty prefix leaves
     * the host unchanged.
     */
    val resolvedHost: String
        get() = withPrefix(host)

    // Maps a host starting with the primary host to the (prefixed) backup host, if one is set
    val hostMatcher: HostPredicate
        get() = HostPredicate { header ->
            if (header.startsWith(host) && backupHost.isNotEmpty()) {
                withPrefix(backupHost)
            } else {
                null
            }
        }

    private fun withPrefix(rawHost: String): String {
        if (!useEnvPrefix) return rawHost
        return BuildInfo.environmentPrefix().let { env ->
            if (env.isNotEmpty()) {
                "$env.$rawHost"
            } else {
                rawHost
            }
        }
    }
}
