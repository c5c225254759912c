/*
 * Wraps the platform cookie store so callers can clear cookies, toggle cookie acceptance and
 * persist cookies without calling the API directly. Each branching method tests
 * shouldUseCookieManager, which returns true, so the CookieManager calls are the ones that run;
 * the CookieSyncManager calls sit on the other branch. The nested LifecycleObserver ties
 * persistence to an owner's resume and pause.
 */
package com.ixtefen.sdk.android.utils

import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.ixtefen.sdk.android.MSDK

object CookieManagerCompat : DefaultLifecycleObserver {

    /**
     * Calls createInstance with the SDK application on every read instead of holding a field.
     */
    private val cookieSyncManager: CookieSyncManager
        get() = CookieSyncManager.createInstance(MSDK.application)

    fun removeAllCookies() {
        val cookieManager = CookieManager.getInstance()
        if (shouldUseCookieManager()) {
            // Passing null means no callback reports whether any cookies were removed.
            cookieManager.removeAllCookies(null)
        } else {
            val cookieSyncManager = cookieSyncManager
            cookieSyncManager.startSync()
            cookieManager.removeAllCookie()
            cookieSyncManager.stopSync()
        }
    }

    fun acceptCookie(accept: Boolean) {
        CookieManager.getInstance().setAcceptCookie(accept)
    }

    fun acceptThirdPartyCookies(webView: WebView, accept: Boolean) {
        if (shouldUseCookieManager()) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, accept)
        }
    }

    private fun startSync() {
        if (shouldUseCookieManager()) {
            CookieManager.getInstance().flush()
        } else {
            cookieSyncManager.startSync()
        }
    }

    private fun stopSync() {
        if (!shouldUseCookieManager()) {
            cookieSyncManager.stopSync()
        }
    }

    fun sync() {
        startSync()
        stopSync()
    }

    private fun shouldUseCookieManager(): Boolean {
        return true
    }

    /**
     * onResume flushes the cookie store through startSync; onPause reaches stopSync, which acts
     * only on the CookieSyncManager branch.
     */
    class LifecycleObserver : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            startSync()
        }

        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
            stopSync()
        }
    }
}
