/*
 * Adds cookies from every CookieJar to each outgoing request and hands the response's parsed
 * Set-Cookie values back to all jars.
 */
package app.network

import app.net.helpers.ResponseUtils
import okhttp3.Cookie
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class CookieInterceptor(private val cookieStorages: List<CookieJar>) : Interceptor {

    /**
     * Cookies come from the jars in list order and are joined as name=value pairs with "; ", so a
     * cookie held by two jars appears twice.
     */
    private fun buildCookieHeader(request: Request): String {
        val url = request.url
        return cookieStorages
            .asSequence()
            .flatMap { it.loadCookies(url) }
            .map { it.formatCookie() }
            .joinToString("; ")
    }

    private fun Cookie.formatCookie(): String = "$name=$value"

    private fun saveCookies(request: Request, response: Response) {
        val setCookieHeaders = response.headers("Set-Cookie")
        if (setCookieHeaders.isEmpty()) return

        // Set-Cookie values that Cookie.parse rejects are dropped, and every storage receives the
        // same parsed list.
        val cookies = setCookieHeaders.mapNotNull { headerValue ->
            Cookie.parse(request.url, headerValue)
        }

        for (storage in cookieStorages) {
            storage.saveCookies(cookies, response)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val request2 = buildCookieHeader(request)
        // An empty joined string means no jar had cookies for this URL, so the request is sent
        // unchanged, without a Cookie header.
        val newRequest = if (request2.isNotEmpty()) {
            ResponseUtils.addSanitizedHeader(request.newBuilder(), "Cookie", request2).build()
        } else {
            request
        }

        val response = chain.proceed(newRequest)
        // Parsing uses the original request, whose URL matches newRequest because only a header
        // was added.
        saveCookies(request, response)
        return response
    }
}
