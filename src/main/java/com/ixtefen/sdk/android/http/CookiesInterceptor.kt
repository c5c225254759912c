/*
 * Passes Set-Cookie headers from each response to every registered CookieCallback, along with a
 * platform number read from the JSON response body. The request is sent first, so cookies are
 * handled only after a response arrives, and the response itself is returned unchanged.
 */
package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.exts.bodyToString
import com.ixtefen.sdk.android.gson.GsonFactory
import com.google.gson.annotations.SerializedName
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class CookiesInterceptor(
    private val cookieCallbacks: List<CookieCallback>
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()

        val res = chain.proceed(req)
        saveCookiesIfHave(req, res)

        return res
    }

    @Throws(IOException::class)
    private fun saveCookiesIfHave(request: Request, response: Response) {
        val cookies = response.headers("Set-Cookie")
        if (cookies.isEmpty()) {
            return
        }

        // Several headers are merged into one string, e.g. "a=1" and "b=2" become "a=1;b=2".
        val allCookies = cookies.joinToString(";")

        val gson = GsonFactory.gson
        val body = response.bodyToString()
        // The platform defaults to 0 if the body is empty, is not valid JSON, or lacks a
        // "platform" field.
        val cookieResponse = if (body.isNullOrEmpty()) {
            null
        } else {
            try {
                gson.fromJson(body, CookieResponse::class.java)
            } catch (e: Exception) {
                null // parsing error, continue with empty cookie platform
            }
        }

        for (cookieCallback in cookieCallbacks) {
            val url = request.url
            // Every callback receives the same URL, merged cookie string and platform, in list
            // order.
            cookieCallback.saveFromResponse(url, allCookies, cookieResponse?.platform ?: 0)
        }
    }

    private class CookieResponse(@SerializedName("platform") val platform: Int = 0)
}
