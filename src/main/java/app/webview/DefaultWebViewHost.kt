/*
 * A PlayStoreUrlHandler whose fallback opens any URL it is given in WebViewActivity and uses that
 * launch's result as the override decision.
 */
package app.webview

import android.webkit.WebView
import com.ixtefen.sdk.android.webview.PlayStoreUrlHandler
import com.ixtefen.sdk.android.webview.UrlOverrideCallback
import com.ixtefen.sdk.android.webview.ui.WebViewActivity

class DefaultWebViewHost : PlayStoreUrlHandler() {

    private class UrlOpenerClient : UrlOverrideCallback {
        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            return WebViewActivity.launch(webView.context, url)
        }
    }

    private val client = UrlOpenerClient()

    init {
        setFallbackListener(client)
    }
}
