/*
 * Adds a User-Agent header, through safeHeader, to each request passing through the OkHttp chain.
 */
package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.exts.safeHeader
import app.network.UserAgent
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor : Interceptor {
    /**
     * Read once when the interceptor is created, not on each request.
     */
    private val userAgent = UserAgent.userAgent

    override fun intercept(chain: Interceptor.Chain): Response {
        val newRequest = chain.request().newBuilder()
            .safeHeader("User-Agent", userAgent)
            .build()
        return chain.proceed(newRequest)
    }
}
