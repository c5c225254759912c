/*
 * Forwards WebChromeClient events to callbacks held by the wrapped core web view, passing the core
 * in place of the platform WebView argument. Handlers that return a Boolean answer false when the
 * matching callback is null, which leaves the event to WebView's default handling. Fullscreen
 * custom-view events go to a separate listener set through setOnCustomViewListener rather than to
 * the core, and they are ignored until a listener is set.
 */
package com.ixtefen.sdk.android.webview

import android.net.Uri
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.webview.BaseWebView as WebViewCore

class InternalWebChromeClient(
    private val webViewCore: WebViewCore
) : WebChromeClient() {

    interface OnCustomViewListener {
        fun onShowCustomView(view: View, callback: CustomViewCallback)
        fun onHideCustomView()
    }

    private var onCustomViewListener: OnCustomViewListener? = null

    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    fun setOnCustomViewListener(listener: OnCustomViewListener) {
        onCustomViewListener = listener
    }

    /**
     * Returning false lets WebView show its own alert; a callback that returns true becomes
     * responsible for confirming or cancelling result.
     */
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean =
        webViewCore.jsCallback?.onJsAlert(webViewCore, url, message, result) ?: false

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean =
        webViewCore.jsCallback?.onJsConfirm(webViewCore, url, message, result) ?: false

    override fun onPermissionRequest(request: PermissionRequest) {
        webViewCore.interactionCallback?.onPermissionRequest(request)
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest) {
        webViewCore.interactionCallback?.onPermissionRequestCanceled(request)
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        onCustomViewListener?.onShowCustomView(view, callback)
    }

    @Deprecated("Deprecated in Java", ReplaceWith("onShowCustomView(view, callback)"))
    override fun onShowCustomView(view: View, requestedOrientation: Int, callback: CustomViewCallback) {
        onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        onCustomViewListener?.onHideCustomView()
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean =
        webViewCore.consoleCallback?.onConsoleMessage(consoleMessage) ?: false

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        webViewCore.loadCallback?.onProgressChanged(webViewCore, newProgress)
    }

    /**
     * Returning true means the callback owns filePathCallback and must invoke it later with the
     * chosen files or null.
     */
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean = webViewCore.interactionCallback?.onShowFileChooser(webViewCore, filePathCallback, fileChooserParams) ?: false
}
