/*
 * Adds an Authorization header built by the given SignatureProvider and then forwards the request.
 */
package app.network

import app.net.helpers.ResponseUtils
import okhttp3.Interceptor
import okhttp3.Response

class SignatureInterceptor(
    private val signatureProvider: SignatureProvider
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // A failed signature still sends the header, with an empty value
        val signature = try {
            signatureProvider.sign(request)
        } catch (e: Exception) {
            ""
        }

        // The value is "Signature", a space, then the provider's result, e.g. "Signature 3fa9" for
        // a result of 3fa9.
        val newRequest = ResponseUtils.addSanitizedHeader(request.newBuilder(), "Authorization", "${"Signature"} $signature")
            .build()

        return chain.proceed(newRequest)
    }
}
