/*
 * Extends BaseWebView with dismiss and load-error callbacks, a video helper and a lifecycle scope
 * that callers can override. Both constructors register every JS interface supplied by the
 * JsBridgeRegistry providers, then try to attach a VideoPlayHelper. The setters return the view so
 * that calls can be chained. setUrlOverrideCallback wraps the current load callback in a delegate
 * that keeps its load events but takes URL decisions from the given callback.
 */
package com.ixtefen.sdk.android.webview

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView
import app.webview.BaseWebView
import app.webview.VideoListener
import jsbridge.JsBridgeRegistry
import kotlinx.coroutines.CoroutineScope
import v1.Logger2

class InternalWebView : BaseWebView {

    fun interface OnDismissCallback {
        fun onDismiss()
    }

    fun interface OnLoadErrorCallback {
        fun onLoadError()
    }

    private var dismissCallback: OnDismissCallback? = null
    private var loadErrorCallback: OnLoadErrorCallback? = null
    private var videoHelper: VideoPlayHelper? = null

    private var lifecycleScopeOverride: CoroutineScope? = null

    /**
     * Never null here: when the base has no callback, a fresh EmptyLoadCallback is returned. It
     * overrides nothing, so it keeps every default of WebViewLoadCallback.
     */
    override val loadCallback: WebViewLoadCallback
        get() = super.loadCallback ?: EmptyLoadCallback()

    private class EmptyLoadCallback : WebViewLoadCallback

    constructor(context: Context) : super(context) {
        registerJsInterfaces()
        attachVideoHelper()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        registerJsInterfaces()
        attachVideoHelper()
    }

    private fun registerJsInterfaces() {
        // Each provider builds its interfaces for this view, and each interface is exposed to page
        // scripts under its own name.
        JsBridgeRegistry.instance.providers
            .asSequence()
            .flatMap { provider -> provider.createInterfaces(this@InternalWebView) }
            .forEach { jsInterface ->
                addJavascriptInterface(jsInterface, jsInterface.name)
            }
    }

    private fun attachVideoHelper() {
        // Works only if the chrome client already set on the view is a WebViewChromeClient and the
        // context is an Activity. Otherwise no helper exists, and setVideoListener and
        // setVideoContainer do nothing.
        val chromeClient =
            webChromeClient as? WebViewChromeClient ?: return
        val activity = context as? Activity ?: return
        videoHelper = VideoPlayHelper(activity, this).also(chromeClient::setFullscreenListener)
    }

    override val lifecycleScope: CoroutineScope?
        get() = lifecycleScopeOverride ?: super.lifecycleScope

    fun setLifecycleScope(scope: CoroutineScope) {
        lifecycleScopeOverride = scope
    }

    fun setDismissCallback(listener: OnDismissCallback): InternalWebView {
        dismissCallback = listener
        return this
    }

    fun setLoadErrorCallback(callback: OnLoadErrorCallback): InternalWebView {
        loadErrorCallback = callback
        return this
    }

    fun setVideoListener(listener: VideoListener): InternalWebView {
        videoHelper?.setListener(listener)
        return this
    }

    fun setUrlOverrideCallback(callback: UrlOverrideCallback): InternalWebView {
        // A callback that is also a WebViewLoadCallback takes over all load events; otherwise the
        // current one is kept. Calling this again wraps the previous delegate.
        val loadCallback = (callback as? WebViewLoadCallback ?: this.loadCallback)
        setLoadCallback(LoadCallbackDelegate(loadCallback, callback))
        return this
    }

    fun setVideoContainer(group: ViewGroup?): InternalWebView {
        videoHelper?.setContainer(group)
        return this
    }

    fun notifyDismiss() {
        dismissCallback?.onDismiss()
    }

    fun notifyLoadError() {
        // With no callback set, the error is only logged.
        loadErrorCallback?.onLoadError() ?: Logger2.log("onLoadErrorCallback is null")
    }

    fun pauseVideo() {
        evaluateJavascript("document.querySelector('video').pause();", null)
    }

    /**
     * Forwards every load event to callback and only shouldOverrideUrlLoading to urlCallback.
     */
    private class LoadCallbackDelegate(
        private val callback: WebViewLoadCallback,
        private val urlCallback: UrlOverrideCallback,
    ) : WebViewLoadCallback {

        override fun onProgressChanged(webView: WebView, progress: Int) {
            callback.onProgressChanged(webView, progress)
        }

        override fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {
            callback.onPageStarted(webView, url, favicon)
        }

        override fun onPageFinished(webView: WebView, url: String) {
            callback.onPageFinished(webView, url)
        }

        override fun onReceivedError(
            webView: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String,
        ) {
            callback.onReceivedError(webView, errorCode, description, failingUrl)
        }

        override fun onLoadResource(webView: WebView, url: String) {
            callback.onLoadResource(webView, url)
        }

        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            return urlCallback.shouldOverrideUrlLoading(webView, url)
        }
    }
}
