package app.network

import app.callback.SdkCore
import v1.Logger2
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Interceptor that logs complete HTTP request and response details.
 * Shows headers and full response body.
 * Only logs when logging is enabled in the SDK configuration, and skips
 * requests whose URL contains one of [filterLoggingApis].
 */
class LoggingInterceptor(private val filterLoggingApis: Set<String>) : Interceptor {

    /**
     * Built on first use, so nothing is created while logging stays off.
     */
    private val loggingInterceptor by lazy { createLoggingInterceptor() }

    private fun createLoggingInterceptor(): HttpLoggingInterceptor =
        HttpLoggingInterceptor { message -> logMessage(message) }.setLevel(HttpLoggingInterceptor.Level.BODY)

    private fun logMessage(message: String) {
        Logger2.log("OkHttp:$message", false)
    }

    override fun intercept(chain: Interceptor.Chain): Response =
        when {
            // The config is checked on every request; a filter matches any substring of the full
            // URL.
            !SdkCore.configs.isLoggingEnabled || filterLoggingApis.any { chain.request().url.toString().contains(it) } -> chain.proceed(chain.request())
            else -> loggingInterceptor.intercept(chain)
        }
}
