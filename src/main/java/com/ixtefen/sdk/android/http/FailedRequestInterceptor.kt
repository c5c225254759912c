/*
 * Reports every response whose status is 5xx to ExceptionReporter as an IllegalStateException, and
 * returns the response to the caller unchanged. The message holds the URL, the status code and the
 * full response body. The request's Cookie header and body and the response's Set-Cookie header
 * appear only as their lengths.
 */
package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.exts.bodyToString
import com.ixtefen.sdk.android.log.ExceptionReporter
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class FailedRequestInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()

        val res = chain.proceed(req)
        logEvent(req, res)

        return res
    }

    @Throws(IOException::class)
    private fun logEvent(request: Request, response: Response) {
        val code = response.code
        // Only codes 500 through 599 are reported; for example, a 404 or a 200 returns without
        // logging.
        if (code !in 500..599) {
            return
        }

        val url = request.url.toString()
        val cookie = describeLength(request.header("Cookie"))
        val reqBody = describeLength(request.bodyToString())
        val setCookie = describeLength(response.header("Set-Cookie"))
        val resBody = response.bodyToString()
        ExceptionReporter.e(
            IllegalStateException("Request $url with Cookie - $cookie and Body - $reqBody, it responds code $code with Set-Cookie - $setCookie and Body - $resBody")
        )
    }

    private fun describeLength(value: String?): String? {
        // Replaces a value with its length, e.g. "abc" becomes "<3 chars>"; a null stays null and
        // appears as "null" in the message.
        return value?.let { "<${it.length} chars>" }
    }
}
