package network.connection

import media.source.RealInterceptorChain
import network.http.HttpResponse
import network.http.Interceptor

/**
 * BridgeInterceptor prepares the outgoing request for the current chain and proceeds
 * with a copy of the chain that carries the prepared request.
 */
internal object BridgeInterceptor : Interceptor {

    /**
     * Intercepts the HTTP request chain to prepare the request and proceed with the network call.
     *
     * @param chain The HTTP interceptor chain.
     * @return The HTTP response.
     */
    override fun intercept(chain: Interceptor.Chain): HttpResponse {
        // Throws ClassCastException for any other Chain implementation; copy below needs a
        // RealInterceptorChain.
        chain as RealInterceptorChain
        val prepareRequest = chain.request.prepareRequest(chain)
        // Proceeds on a copy so the incoming chain keeps its unprepared request.
        val copyChain = chain.copy(request = prepareRequest)
        val httpResponse = copyChain.proceed(chain.call)
        return httpResponse
    }

}
