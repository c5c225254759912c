package app.network

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Retries a request on a backup host when the original host times out or cannot be resolved.
 *
 * Other failures, and hosts without a backup, are rethrown unchanged.
 */
class BackupHostInterceptor(private val backupHostFinder: CompositeHostProvider) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        return try {
            chain.proceed(original)
        } catch (e: Exception) {
            // Only timeouts and unresolved hosts are retried, and only once; a failure on the
            // backup host propagates.
            if (e is SocketTimeoutException || e is UnknownHostException) {
                val url = original.url
                val replacement = backupHostFinder.find(url.host) ?: throw e
                // Only the host changes; scheme, path, query, headers and body stay the same.
                val newRequest = original.newBuilder()
                    .url(url.newBuilder().host(replacement).build())
                    .build()
                chain.proceed(newRequest)
            } else {
                throw e
            }
        }
    }
}
