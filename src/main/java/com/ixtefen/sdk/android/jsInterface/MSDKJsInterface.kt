/*
 * JavaScript bridge registered under the name "msdk"; getApiVersion replies through
 * JsCallbackInvoker with the fixed version 1, echoing the caller's message id and callback.
 */
package com.ixtefen.sdk.android.jsInterface

import android.webkit.JavascriptInterface
import com.ixtefen.sdk.android.webview.InternalWebView
import jsbridge.Bridge
import jsbridge.JsCallbackInvoker

class MSDKJsInterface(
    private val webView: InternalWebView
) : Bridge {
    private val interfaceName = "msdk"

    override val name = interfaceName


    @JavascriptInterface
    fun getApiVersion(messageId: String, callbackFunctionName: String) {
        JsCallbackInvoker(webView, callbackFunctionName, messageId).sendResult(1)
    }

    companion object
}
