/*
 * Sends each call through OkHttp's logging interceptor, whose lines go to Logger.d, unless its URL
 * contains any filtered substring, in which case the call proceeds unlogged.
 */
package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.log.Logger
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import java.io.IOException

class LoggingInterceptor(
    private val filterLoggingApis: Set<String>
) : Interceptor {

    /**
     * The level is read once, when this interceptor is built, so changing enableDebug later does
     * not affect an existing instance.
     */
    private val interceptor = HttpLoggingInterceptor { message ->
        Logger.d("OkHttp:" + message, false)
    }.setLevel(
        if (MSDK.configs.enableDebug) {
            HttpLoggingInterceptor.Level.BODY
        } else {
            HttpLoggingInterceptor.Level.NONE
        }
    )

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // if url contains a filtered API then skip logging for this call
        return if (filterLoggingApis.any { request.url.toString().contains(it) }) {
            chain.proceed(request)
        } else {
            // The delegate calls chain.proceed itself, so the request still runs.
            interceptor.intercept(chain)
        }
    }

}
