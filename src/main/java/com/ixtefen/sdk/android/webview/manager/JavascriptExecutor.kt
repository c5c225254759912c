/*
 * Runs JavaScript on a WebView looked up by ID through WebViewFactory and reports the result to a
 * Callback. If no WebView has that ID, it fails at once with JAVASCRIPT_ERROR. While
 * WebViewStateManager reports the page as loading, the script is queued as an on-page action
 * instead of running now.
 */
package com.ixtefen.sdk.android.webview.manager

import android.webkit.WebView
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError

internal class JavascriptExecutor(
    private val factory: WebViewFactory,
    private val stateManager: WebViewStateManager,
) : IJavascriptExecutor {

    override fun runJavascript(webViewId: Int, javascriptCode: String, callback: Callback<String>) {
        val webView = factory.getWebView(webViewId)
        if (webView == null) {
            val error = CommonError.JAVASCRIPT_ERROR.withCauseMessage("WebView $webViewId not found")
            callback.onResult(Result.Failure(error))
            return
        }
        if (stateManager.isLoading(webViewId)) {
            // The queued action gets the WebView when the state manager runs it, and the script is
            // evaluated then.
            stateManager.addOnPageAction(webViewId) {
                it.runJavascript(javascriptCode, callback)
            }
        } else {
            webView.runJavascript(javascriptCode, callback)
        }
    }

    private fun WebView.runJavascript(javascriptCode: String, callback: Callback<String>) {
        // Only success is reported; evaluateJavascript delivers the script's value as a
        // JSON-encoded string.
        evaluateJavascript(javascriptCode) {
            callback.onResult(Result.Success(it))
        }
    }

}
