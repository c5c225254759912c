/*
 * Decides whether a WebView URL load is overridden: the inherited handler gets the first chance,
 * and any URL it declines goes to WebViewActivity.start, whose result becomes the answer. The same
 * callback is also passed to setFallbackListener at construction.
 */
package com.ixtefen.sdk.android.webview.ui

import android.webkit.WebView
import com.ixtefen.sdk.android.webview.UrlOverrideCallback as WebViewUrlCallback
import com.ixtefen.sdk.android.webview.PlayStoreUrlHandler as WebViewUrlLoader

/**
 * Internal WebView page loader.
 * Any URLs not handled by the base loader are opened in [WebViewActivity].
 */
class InternalWebPageLoader : WebViewUrlLoader(), WebViewUrlCallback {
    private val externalUrlCallback = object : WebViewUrlCallback {
        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            return WebViewActivity.start(url = url, context = webView.context)
        }
    }

    init {
        this.setFallbackListener(externalUrlCallback)
    }

    /**
     * The || short-circuits, so WebViewActivity starts only when the base call returns false.
     */
    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        return super<WebViewUrlLoader>.shouldOverrideUrlLoading(webView, url)
            || externalUrlCallback.shouldOverrideUrlLoading(webView, url)
    }
}
