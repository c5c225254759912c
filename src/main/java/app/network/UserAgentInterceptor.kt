/*
 * Appends a provider's text to any existing User-Agent header, separated by a space, and sets that
 * header before proceeding.
 */
package app.network

import app.net.helpers.ResponseUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Appends a custom value to the User-Agent header.
 */
class UserAgentInterceptor(private val userAgentProvider: () -> String) : Interceptor {

    /**
     * Wraps a fixed string in a provider.
     */
    constructor(userAgent: String) : this({ userAgent })

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // The provider is called on each request. With no existing header, trim removes the
        // leading space, so "Kit/1" stays "Kit/1", while an existing "base" becomes "base Kit/1".
        val userAgent = "${original.header("User-Agent").orEmpty()} ${userAgentProvider()}".trim()
        val request = ResponseUtils.addSanitizedHeader(original.newBuilder(), "User-Agent", userAgent).build()
        return chain.proceed(request)
    }

    companion object
}
