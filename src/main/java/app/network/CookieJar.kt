package app.network

import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.Response

/**
 * A store of session cookies that CookieInterceptor reads for each request and fills from each
 * response's Set-Cookie headers.
 */
interface CookieJar {
    fun loadCookies(url: HttpUrl): List<Cookie>

    fun saveCookies(cookies: List<Cookie>, response: Response)
}
