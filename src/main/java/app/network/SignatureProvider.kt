package app.network

import okhttp3.Request

/**
 * Gives the signature sent in a request's Authorization header.
 */
fun interface SignatureProvider {
    fun sign(request: Request): String
}
