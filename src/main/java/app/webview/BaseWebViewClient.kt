/*
 * WebView calls these overrides as a page loads. Each passes the event on to the owning
 * BaseWebView's loadCallback, with that BaseWebView in place of the view argument. When no
 * callback is set, events are dropped and URL loading is not overridden.
 */
package app.webview

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Forwards the page-load events of webView to its loadCallback.
 */
class BaseWebViewClient(private val webView: BaseWebView) : WebViewClient() {

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        webView.loadCallback?.onPageStarted(webView, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        webView.loadCallback?.onPageFinished(webView, url)
    }

    override fun onLoadResource(view: WebView, url: String) {
        webView.loadCallback?.onLoadResource(webView, url)
    }

    /**
     * WebView calls this form below API 23; it forwards every error it gets, with no main-frame
     * check.
     */
    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        webView.loadCallback?.onReceivedError(webView, errorCode, description, failingUrl)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Only the main frame's errors are page errors; the deprecated form reports those too.
        if (request.isForMainFrame) {
            webView.loadCallback?.onReceivedError(
                webView, error.errorCode, error.description.toString(), request.url.toString()
            )
        }
    }

    /**
     * Older WebView versions call this form; it gives the same answer as the request form below.
     */
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return webView.loadCallback?.shouldOverrideUrlLoading(webView, url) ?: false
    }

    /**
     * Returning false lets the web view load the address itself; true means the callback has
     * handled it.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return webView.loadCallback?.shouldOverrideUrlLoading(webView, request.url.toString()) ?: false
    }
}
