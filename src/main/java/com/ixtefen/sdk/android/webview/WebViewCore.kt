/*
 * Extends WebView with fixed settings (JavaScript, DOM storage, wide viewport, an extended user
 * agent, first- and third-party cookies, a transparent background) and installs its own chrome and
 * view clients. The hosting Activity is captured when the view is attached and cleared when it is
 * detached. Script evaluation, back-press interception and opening URLs in an external browser all
 * go through that Activity, so they do nothing while the view is not attached to an Activity
 * context. Four callback slots are stored here and read back through their getters.
 */
package com.ixtefen.sdk.android.webview

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.onBackPressed
import com.ixtefen.sdk.android.exts.openExternalBrowser
import com.ixtefen.sdk.android.http.HttpClientManager
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.utils.CookieManagerCompat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class WebViewCore : WebView {

    /**
     * Runs after the WebView super constructor in every constructor. Because it sits above the
     * property declarations, init() runs before their initializers. internalWebChromeClient has no
     * initializer, so the value assigned in init() is kept.
     */
    init {
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.displayZoomControls = false
        // Keeps the platform agent and appends "; " followed by the SDK agent.
        settings.userAgentString = "${settings.userAgentString}; ${HttpClientManager.getUserAgent()}"
        init()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        privateBrowsing: Boolean
    ) : super(context, attrs, defStyleAttr, privateBrowsing)

    private var activity: Activity? = null

    private lateinit var internalWebChromeClient: InternalWebChromeClient
    private var onBackPressedCallback: OnBackPressedCallback? = null

    private var loadCallback: WebViewLoadCallback? = null
    private var interactionCallback: WebViewInteractionCallback? = null
    private var jsCallback: WebViewJsCallback? = null
    private var consoleCallback: WebViewConsoleCallback? = null

    private fun init() {
        this.verticalScrollBarEnabled = false
        this.horizontalScrollBarEnabled = false

        CookieManagerCompat.acceptCookie(true)
        CookieManagerCompat.acceptThirdPartyCookies(this, true)

        // A colour value of 0 is fully transparent ARGB, so the page background shows through
        // until content draws.
        setBackgroundColor(0)
        internalWebChromeClient = InternalWebChromeClient(this)
        setWebChromeClient(internalWebChromeClient)
        webViewClient = InternalWebViewClient(this)
    }

    /**
     * Returns the client created in init() rather than asking the platform for the client it
     * stored.
     */
    override fun getWebChromeClient(): WebChromeClient {
        return internalWebChromeClient
    }

    override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
        // Main.immediate runs the call in place when already on the main thread and posts it
        // otherwise. Without a captured Activity, both the script and resultCallback are dropped.
        activity?.lifecycleScope?.launch(Dispatchers.Main.immediate) {
            super.evaluateJavascript(script, resultCallback)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This stays null when the context is not an Activity itself, for example a wrapped
        // context.
        activity = context as? Activity
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The receiver is the Activity, but stopLoading, clearCache and destroy resolve to this
        // WebView. They run only if an Activity was captured on attach.
        activity?.apply {
            stopLoading()
            clearCache(false)
            destroy()
        }
        activity = null
    }

    fun setLoadCallback(callback: WebViewLoadCallback?) {
        this.loadCallback = callback
    }

    open fun getLoadCallback(): WebViewLoadCallback? {
        return this.loadCallback
    }

    fun setInteractionCallback(callback: WebViewInteractionCallback?) {
        this.interactionCallback = callback
    }

    open fun getInteractionCallback(): WebViewInteractionCallback? {
        return this.interactionCallback
    }

    fun setJsCallback(callback: WebViewJsCallback?) {
        this.jsCallback = callback
    }

    open fun getJsCallback(): WebViewJsCallback? {
        return this.jsCallback
    }

    fun setConsoleCallback(callback: WebViewConsoleCallback?) {
        this.consoleCallback = callback
    }

    fun getConsoleCallback(): WebViewConsoleCallback? {
        return this.consoleCallback
    }

    fun interceptBackPressed(intercept: Boolean) {
        if (intercept) {
            // Removing the previous callback first keeps at most one registered.
            onBackPressedCallback?.remove()
            // This stays null unless the host is a ComponentActivity. Back navigates page history
            // first and finishes the Activity only when there is none.
            onBackPressedCallback = (activity as? ComponentActivity)?.onBackPressed {
                if (canGoBack()) {
                    goBack()
                } else {
                    activity?.finish()
                }
            }
        } else {
            onBackPressedCallback?.remove()
        }
    }

    fun loadUrlByExternalBrowser(url: String): Boolean {
        // Returns true only when an Activity is attached and the open returns Result.Success.
        return activity?.openExternalBrowser(url)?.let { it is Result.Success } == true
    }
}
