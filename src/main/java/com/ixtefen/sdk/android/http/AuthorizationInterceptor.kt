/*
 * Adds an "Authorization: Signature <value>" header to every outgoing request, signing it with the
 * injected SignatureProvider before passing it down the chain.
 */
package com.ixtefen.sdk.android.http

import app.network.SignatureProvider
import com.ixtefen.sdk.android.exts.safeHeader
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class AuthorizationInterceptor(
    private val signatureProvider: SignatureProvider
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var signature = ""

        // Any exception from signing is swallowed, so the request is still sent, with a header
        // value of just "Signature ".
        try {
            signature = signatureProvider.sign(request)
        } catch (e: Exception) {
            // ignore, continue the request with empty signature
        }

        val req = request.newBuilder().safeHeader("Authorization", "Signature $signature").build()
        return chain.proceed(req)
    }
}
