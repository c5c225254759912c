package app.network

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Builds the OkHttp clients behind HttpClientFactory. Hosts registered here are retried on their
 * backup host after a timeout or an unknown host.
 */
object ClientFactory {
    private val hosts = CopyOnWriteArrayList<HostPredicate>()

    fun registerHost(host: HostPredicate) {
        hosts += host
    }

    fun createClient(vararg interceptors: Interceptor): OkHttpClient =
        OkHttpClient.Builder()
            .apply { interceptors.forEach { addInterceptor(it) } }
            .addInterceptor(BackupHostInterceptor(CompositeHostProvider(hosts)))
            .build()
}
