/*
 * Bridge named "msdkWebView" that lets page script report failed initialization or close the
 * hosting InternalWebView. JavaScript-interface calls arrive off the UI thread, so each action is
 * posted to the view; close acknowledges with true at once, before the posted dismissal has run.
 */
package com.ixtefen.sdk.android.jsInterface

import android.webkit.JavascriptInterface
import com.ixtefen.sdk.android.webview.InternalWebView
import jsbridge.Bridge
import jsbridge.JsCallbackInvoker

class WebViewJsInterface(
    private val webView: InternalWebView
) : Bridge {
    private val interfaceName = "msdkWebView"

    override val name = interfaceName

    @JavascriptInterface
    fun onInitializeFailed() {
        webView.post(::notifyInitializeFailed)
    }

    @JavascriptInterface
    fun close(messageId: String, callbackFunctionName: String) {
        webView.post(::closeWebView)
        JsCallbackInvoker(webView, callbackFunctionName, messageId).sendResult(true)
    }

    private fun notifyInitializeFailed() {
        webView.notifyLoadError()
    }

    private fun closeWebView() {
        webView.notifyDismiss()
    }
}
