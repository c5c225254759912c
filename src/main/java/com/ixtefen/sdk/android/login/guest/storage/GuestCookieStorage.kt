/*
 * Keeps guest-platform cookies as one newline-joined string under a single LoginSharedPref key,
 * and hands them back only for URLs whose text contains an entry of SecurityApiRegistry.apiSet().
 */
package com.ixtefen.sdk.android.login.guest.storage

import com.ixtefen.sdk.android.model.PlatformType
import com.ixtefen.sdk.android.http.CookieStorage
import com.ixtefen.sdk.android.http.SecurityApiRegistry
import com.ixtefen.sdk.android.login.storage.LoginSharedPref
import okhttp3.Cookie
import okhttp3.HttpUrl

internal class GuestCookieStorage : CookieStorage {
    private val storage by lazy { LoginSharedPref.build() }
    override fun saveCookies(cookies: List<Cookie>, platform: Int) {
        // Saves for other platforms are ignored and leave the stored value unchanged.
        if (platform == PlatformType.GUEST) {
            storage.save(GUEST_COOKIE_KEY, cookies.joinToString("\n") { it.toString() })
        }
    }

    override fun clearCookies() {
        storage.save(GUEST_COOKIE_KEY, "")
    }

    override fun getCookies(url: HttpUrl): List<Cookie> {
        // This is a plain substring test on the whole URL, query included.
        return if (SecurityApiRegistry.apiSet().any { url.toString().contains(it) }) {
            val cookies = ArrayList<Cookie>()
            // Any line that Cookie.parse rejects, getting null, is skipped rather than failing the
            // request.
            storage.loadSync(GUEST_COOKIE_KEY).split("\n").forEach { cookie ->
                Cookie.parse(url, cookie)?.let { cookies.add(it) }
            }
            cookies
        } else {
            listOf()
        }
    }

    companion object {
        private const val GUEST_COOKIE_KEY = "KEY_MSDK_TOKEN_SESSION"
    }
}
