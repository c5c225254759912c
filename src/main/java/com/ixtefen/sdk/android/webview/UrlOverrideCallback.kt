package com.ixtefen.sdk.android.webview

import android.webkit.WebView

/**
 * Decides whether a URL the page navigates to is handled outside the web view.
 */
interface UrlOverrideCallback {
    /** Returns true when the URL was handled and the web view must not load it. */
    fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean = false
}
