package app.webview

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import app.callback.DebugHelper as Platform
import app.callback.Result2
import app.device.CookieHelper
import app.lifecycle.getLifecycleScope
import app.net.helpers.DestroyWatcher
import app.net.helpers.openUrl
import app.network.UserAgent
import com.ixtefen.sdk.android.webview.WebViewChromeClient
import com.ixtefen.sdk.android.webview.WebViewLoadCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseWebView : WebView {
    companion object {
        /**
         * Detect if the current device support Web View
         */
        fun isWebViewSupported(): Boolean {
            try {
                // From Oreo the installed WebView package is checked. Older versions rely only on
                // the cookie check.
                if (Platform.AndroidVersion.isAtLeastOreo
                    && getCurrentWebViewPackage() == null
                ) {
                    return false
                }

                // cookie help also need web view
                return CookieHelper.isAvailable()
            } catch (_: Throwable) {
                // Any throwable, including a missing WebView provider, is treated as unsupported.
                return false
            }
        }
    }

    private var activity: Activity? = null

    /**
     * Not stored by this view; always null
     */
    open var jsCallback: JsCallback?
        get() = null
        set(value) {}

    // Read as properties, set through Java-style setters, as callers do.
    private var loadCallbackValue: WebViewLoadCallback? = null
    open val loadCallback: WebViewLoadCallback? get() = loadCallbackValue
    fun setLoadCallback(callback: WebViewLoadCallback?) { loadCallbackValue = callback }

    private var interactionCallbackValue: WebViewInteractionCallback? = null
    open val interactionCallback: WebViewInteractionCallback? get() = interactionCallbackValue
    fun setInteractionCallback(callback: WebViewInteractionCallback?) { interactionCallbackValue = callback }

    private var consoleCallbackValue: ConsoleCallback? = null
    val consoleCallback: ConsoleCallback? get() = consoleCallbackValue
    fun setConsoleCallback(callback: ConsoleCallback?) { consoleCallbackValue = callback }

    /**
     * Back handler instance
     */
    private var backHandler: OnBackPressedCallback? = null

    private lateinit var internalWebChromeClient: WebViewChromeClient

    override fun getWebChromeClient(): WebChromeClient {
        return internalWebChromeClient
    }

    constructor(context: Context) : super(context) {
        settings.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptEnabled = true
            domStorageEnabled = true
            displayZoomControls = false
            // add custom UA string
            userAgentString += "; ${UserAgent.userAgent}"
        }

        setupWebView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        settings.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptEnabled = true
            domStorageEnabled = true
            displayZoomControls = false
            // add custom UA string
            userAgentString += "; ${UserAgent.userAgent}"
        }

        setupWebView()
    }


    /**
     * setup the default configuration page
     */
    private fun setupWebView() {
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false

        CookieHelper.setAcceptCookies(true)
        // Third-party cookies are enabled per view, so this runs for each instance.
        CookieHelper.setThirdPartyCookiesAccepted(this, true)

        // Set WebView's background to transparent.
        setBackgroundColor(Color.TRANSPARENT)

        // register the WebChromeClient
        internalWebChromeClient = WebViewChromeClient(this).also {
            // Also kept in the field because getWebChromeClient reads it; a read before this
            // assignment throws.
            setWebChromeClient(it)
        }

        // Register the client.
        setWebViewClient(BaseWebViewClient(this))
    }

    /**
     * Set whether to handle the back button or not
     */
    fun setBackHandlerEnabled(enabled: Boolean) {
        if (enabled) {
            // activity is only set while attached. Enabling before attachment therefore installs
            // no handler.
            backHandler?.remove()
            backHandler = (activity as? ComponentActivity)?.let {
                DestroyWatcher.watchBackPress(it) {
                    if (canGoBack()) {
                        goBack()
                    } else {
                        // No history left, so back closes the host activity.
                        activity?.finish()
                    }
                }
            }
        } else {
            backHandler?.remove()
        }
    }

    /**
     * Coroutine scope of the host activity, or null while detached
     */
    open val lifecycleScope: CoroutineScope?
        get() = activity?.getLifecycleScope()

    /**
     * Calls the WebView implementation directly
     */
    private fun evaluateJavascriptSuper(script: String, resultCallback: ValueCallback<String>?) {
        super.evaluateJavascript(script, resultCallback)
    }

    /**
     * Runs the script on the main thread only while the view is attached
     */
    override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
        // While detached there is no scope, so the script is dropped and resultCallback is never
        // invoked.
        lifecycleScope?.launch(Dispatchers.Main.immediate) {
            // Do nothing if the activity is not attached
            if (isAttachedToWindow) {
                evaluateJavascriptSuper(script, resultCallback)
            }
        }
    }

    /**
     * Opens the url through the host activity
     *
     * @return true if opening succeeded
     */
    fun openExternally(url: String): Boolean {
        // Returns false while detached, and also when openUrl yields null.
        activity?.openUrl(url)?.let {
            return it is Result2.Success
        }

        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Null when the context is not itself an Activity, for example a plain wrapper.
        activity = context as? Activity
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Destroyed only if attached to an Activity. A destroyed view cannot be attached and
        // reused.
        if (activity !== null) {
            // clear all data from the web view
            stopLoading()
            clearCache(false)

            // destroy the context
            destroy()
        }

        backHandler?.remove()
        backHandler = null
        activity = null
    }
}
