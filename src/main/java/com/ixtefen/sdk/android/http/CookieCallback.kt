/*
 * Receives cookies from responses and supplies cookies to send with requests.
 */
package com.ixtefen.sdk.android.http

import okhttp3.Cookie
import okhttp3.HttpUrl

interface CookieCallback {

    fun loadForRequest(url: HttpUrl): List<Cookie>

    fun saveFromResponse(url: HttpUrl, cookies: String, platform: Int)
}
