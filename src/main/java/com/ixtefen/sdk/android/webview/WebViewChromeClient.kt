/*
 * Forwards WebChromeClient events to the callbacks held by the BaseWebView it was built for, and
 * sends fullscreen custom views to one FullscreenListener. Where no callback is set, the event is
 * dropped, and methods that return a Boolean return false.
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
import app.webview.BaseWebView

class WebViewChromeClient(private val webViewCore: BaseWebView) : WebChromeClient() {

    interface FullscreenListener {
        fun onShowFullscreen(view: View, callback: CustomViewCallback)
        fun onHideFullscreen()
    }

    /**
     * Only one listener is held, so a later setFullscreenListener replaces the earlier one.
     * Without a listener, custom views are neither shown nor hidden.
     */
    private var fullscreenListener: FullscreenListener? = null

    fun setFullscreenListener(listener: FullscreenListener) {
        fullscreenListener = listener
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        // Reports webViewCore, not the view argument, to the load callback.
        webViewCore.loadCallback?.onProgressChanged(webViewCore, newProgress)
    }

    @Suppress("DEPRECATION")
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        // Returns false when no console callback is set, which leaves the message to WebView's
        // default handling.
        @Suppress("DEPRECATION")
        return webViewCore.consoleCallback?.onConsoleMessage(consoleMessage) ?: false
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        fullscreenListener?.onShowFullscreen(view, callback)
    }

    @Suppress("DEPRECATION")
    override fun onShowCustomView(view: View, requestedOrientation: Int, callback: CustomViewCallback) {
        // The requested orientation is dropped, and the request is handled like the two-argument
        // form.
        onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        fullscreenListener?.onHideFullscreen()
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // Without an interaction callback this returns false, so no file chooser is shown from
        // here.
        return webViewCore.interactionCallback?.onShowFileChooser(
            webViewCore,
            filePathCallback,
            fileChooserParams
        )
            ?: false
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        webViewCore.interactionCallback?.onPermissionRequest(request)
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest) {
        webViewCore.interactionCallback?.onPermissionRequestCanceled(request)
    }

    override fun onJsAlert(
        view: WebView,
        url: String,
        message: String,
        result: JsResult,
    ): Boolean {
        webViewCore.jsCallback
        return false
    }

    override fun onJsConfirm(
        view: WebView,
        url: String,
        message: String,
        result: JsResult,
    ): Boolean {
        webViewCore.jsCallback
        return false
    }
}
