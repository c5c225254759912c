/*
 * Defines storage for OkHttp cookies: look them up by URL, save them with a platform value, or
 * clear them.
 */
package com.ixtefen.sdk.android.http

import okhttp3.Cookie
import okhttp3.HttpUrl

interface CookieStorage {

    fun getCookies(url: HttpUrl): List<Cookie>

    fun saveCookies(cookies: List<Cookie>, platform: Int)

    fun clearCookies()
}
