package com.ixtefen.sdk.android.webview

import android.graphics.Bitmap
import android.webkit.WebView

/**
 * Page-load events of an SDK web view; every method has a default, so implementations override
 * only what they need.
 */
interface WebViewLoadCallback {
    fun onProgressChanged(webView: WebView, progress: Int) {}

    fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {}

    fun onPageFinished(webView: WebView, url: String) {}

    fun onReceivedError(webView: WebView, errorCode: Int, description: String, failingUrl: String) {}

    fun onLoadResource(webView: WebView, url: String) {}

    /** Returns true when the URL was handled and the web view must not load it. */
    fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean = false
}
