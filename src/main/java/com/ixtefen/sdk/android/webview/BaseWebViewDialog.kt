/*
 * Shows a full-screen, untitled, dimmed dialog whose only content is an InternalWebView inside a
 * FrameLayout. onCreate sets up the window, builds the web view through setupWebView and makes it
 * the content, and show then stretches the window to fill the screen. Load errors arrive both from
 * this dialog's onReceivedError and from the web view's error callback. Each goes to a
 * DialogHandler made by the subclass, which may consume the event and otherwise goes back.
 */
package com.ixtefen.sdk.android.webview

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import app.device.DeviceResourceInfo
import app.dialog.LifecycleDialog
import app.net.helpers.WebViewUtils
import app.net.helpers.setupKeyboardInsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseWebViewDialog(private val activity: Activity) : LifecycleDialog(activity),
    WebViewLoadCallback {

    protected lateinit var webView: InternalWebView
    /**
     * Built lazily on first use, so it reads webView only after setupWebView has assigned it. Any
     * use before onCreate would hit the unset lateinit.
     */
    private val handler: DialogHandler by lazy {
        createDialogHandler(
            activity = activity,
            webView,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setDimAmount(0.6f)
        window?.setWindowAnimations(0)
        window?.setGravity(Gravity.CENTER)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setupWebView()

        val rootView = FrameLayout(activity)
        rootView.addView(this.webView)
        setContentView(rootView)
    }

    override fun show() {
        super.show()
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    protected open fun setupWebView() {
        val webView = InternalWebView(activity)
        webView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        webView.setLifecycleScope(lifecycleScope)
        // Wires the view's dismiss, load and load-error events back to this dialog; the scope set
        // just above is the dialog's own lifecycle scope.
        webView.setDismissCallback { dismiss() }
        webView.setLoadCallback(this)
        webView.setLoadErrorCallback { handleLoadError() }
        WebViewUtils.setZoomEnabled(webView, false)
        window?.setupKeyboardInsets(webView)
        this.webView = webView
    }

    protected abstract fun createDialogHandler(
        activity: Activity,
        webView: InternalWebView
    ): DialogHandler

    protected fun scaleDp(scale: Int): Float {
        val deviceInfo = DeviceResourceInfo
        // For example, scaleDp(16) gives 20f on a large screen and 16f otherwise.
        return if (deviceInfo.isLargeScreen) scale * 1.25f else scale.toFloat()
    }

    private fun handleLoadError() {
        // Main.immediate runs the block at once when already on the main thread. If consumeBack
        // returns true, handling ends there; otherwise the handler goes back.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            if (handler.consumeBack()) {
                return@launch
            }
            handler.goBack()
        }
    }

    override fun onReceivedError(
        webView: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        handleLoadError()
    }

    interface DialogHandler {
        fun consumeBack(): Boolean
        fun goBack()
    }
}
