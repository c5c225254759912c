/*
 * Retries a request once on a backup host when the first attempt fails with a socket timeout or an
 * unknown host. BackupHostFinder maps the failed URL's host to its backup host. All other
 * exceptions, and failures that have no backup host, are rethrown unchanged.
 */
package com.ixtefen.sdk.android.http

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class BackupHostInterceptor(private val backupHostFinder: BackupHostFinder) :
    Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()

        try {
            val response = chain.proceed(request)
            return response
        } catch (e: Exception) {
            // Only these two failure types trigger a retry; HTTP error responses come back as
            // responses and are returned without one.
            if (e is SocketTimeoutException || e is UnknownHostException) {
                // try to get backup host for the failed url
                val url: HttpUrl = request.url
                val host: String = url.host
                val backupHost: String? = backupHostFinder.getBackupHost(host)
                // No backup host is known for this host, so the original exception is rethrown.
                backupHost ?: throw e

                // modify the url with the backup host and retry
                val newUrl = url.newBuilder().host(backupHost).build()
                val newRequest = request.newBuilder().url(newUrl).build()
                // Only one retry is made: if the backup host also fails, that exception propagates
                // to the caller.
                return chain.proceed(newRequest)
            } else {
                throw e
            }
        }
    }
}
