/*
 * Extends the Play Store URL handler and registers a fallback listener that opens URLs with
 * WebViewActivity.start. The fallback's Boolean result is passed back as the override decision for
 * that URL.
 */
package com.ixtefen.sdk.android.webview

import android.webkit.WebView
import com.ixtefen.sdk.android.webview.UrlOverrideCallback as WebViewUrlCallback
import com.ixtefen.sdk.android.webview.PlayStoreUrlHandler as WebViewUrlLoader
import com.ixtefen.sdk.android.webview.ui.WebViewActivity

/**
 * Open external http/https url in [WebViewActivity]
 */
class WebViewExternalUrlLoader : WebViewUrlLoader(), WebViewUrlCallback {

    private val externalUrlCallback = object : WebViewUrlCallback {
        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            val context = webView.context
            return WebViewActivity.start(context, url)
        }

    }

    init {
        // Registered in init so the fallback is in place as soon as the loader is constructed.
        setFallbackListener(externalUrlCallback)
    }
}
