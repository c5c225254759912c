package app.network

import network.ApiPathRegistry
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Builds the OkHttp clients behind HttpClientFactory (and com.ixtefen.sdk.android.http's
 * HttpClientManager): the SDK's user agent, the session cookies, a retry on the backup host of a
 * host registered here after a timeout or an unknown host, and the HTTP log.
 */
object ClientFactory {
    private val hosts = CopyOnWriteArrayList<HostPredicate>()

    fun registerHost(host: HostPredicate) {
        hosts += host
    }

    fun createClient(vararg interceptors: Interceptor): OkHttpClient =
        OkHttpClient.Builder()
            .apply { interceptors.forEach { addInterceptor(it) } }
            .addInterceptor(UserAgentInterceptor { UserAgent.userAgent })
            .addInterceptor(CookieInterceptor(ApiPathRegistry.cookieStores))
            .addInterceptor(BackupHostInterceptor(CompositeHostProvider(hosts)))
            .addInterceptor(LoggingInterceptor(ApiPathRegistry.paths))
            .build()

    /** The backup host registered for [host], or null when it has none. */
    fun backupHostFor(host: String): String? = CompositeHostProvider(hosts).find(host)
}
