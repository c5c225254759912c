/*
 * Builds a full-screen, untitled and dimmed dialog whose only content is an InternalWebView
 * filling a FrameLayout. onCreate sets up the window and then calls setupWebView, which subclasses
 * may override but which must still assign webView before the container adds it. show then
 * stretches the window to the full screen size.
 */
package com.ixtefen.sdk.android.webview

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import android.widget.FrameLayout
import com.ixtefen.sdk.android.exts.adjustInputResize
import app.net.helpers.setZoomEnabled
import com.ixtefen.sdk.android.utils.DeviceUtils
import com.ixtefen.sdk.android.widget.BaseDialog

abstract class BaseWebDialog(private val activity: Activity) : BaseDialog(activity) {

    protected lateinit var webView: InternalWebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setContentView below, because the window rejects feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setDimAmount(0.6f)
        window?.setWindowAnimations(0)
        window?.setGravity(Gravity.CENTER)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setupWebView()
        val container = FrameLayout(activity).apply {
            addView(webView)
        }
        setContentView(container)
    }

    protected open fun setupWebView() {
        webView = InternalWebView(activity).apply {
            layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            setDismissCallback { dismiss() }
            setZoomEnabled(false)
            window?.adjustInputResize(this)
        }
    }

    /**
     * On tablets the value is scaled by 1.25, so 400 becomes 500f; on other devices 400 becomes
     * 400f.
     */
    protected fun Int.adjustSizeByDevice() = if (DeviceUtils.isTablet) this * 1.25F else this.toFloat()

    override fun show() {
        super.show()
        // This runs after super.show, so the window is stretched to fill the screen each time the
        // dialog is shown.
        window?.setLayout(MATCH_PARENT, MATCH_PARENT)
    }
}
