/*
 * Shows an announcement template page in a full-window internal web view inside a centred dialog
 * with a transparent background. While the dialog is open, a JS bridge provider is registered that
 * hands the page an interface built from the announcement data. show() runs as a coroutine in the
 * activity's lifecycle scope: it shows the dialog, loads the template URL, sizes the window and
 * then reports onDialogShown. Closing the dialog, from code or from the page, goes through
 * dismiss(), which unregisters the provider and reports onDialogClosed.
 */
package com.ixtefen.sdk.android.announcement.ui

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.announcement.AnnouncementListCallback
import com.ixtefen.sdk.android.announcement.jsInterface.AnnouncementJsInterface
import com.ixtefen.sdk.android.announcement.model.AnnouncementListData
import com.ixtefen.sdk.android.exts.adjustInputResize
import com.ixtefen.sdk.android.exts.getSize
import com.ixtefen.sdk.android.exts.loadUrlWithAutoSwitch
import jsbridge.JsBridgeRegistry
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.utils.DeviceUtils
import com.ixtefen.sdk.android.webview.InternalWebView
import com.ixtefen.sdk.android.webview.WebViewExternalUrlLoader
import com.ixtefen.sdk.android.widget.BaseDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.min

internal class AnnouncementWebDialog(
    private val activity: Activity,
    private val data: AnnouncementListData,
    private val callback: AnnouncementListCallback
) : BaseDialog(activity), CoroutineScope by activity.getLifecycleScope() {
    private lateinit var webView: InternalWebView

    /**
     * On tablets each dp size is scaled by 1.25. For example, 348 dp becomes 435 dp.
     */
    private fun adjustSizeByDevice(size: Int): Float {
        return if (DeviceUtils.isTablet) {
            size * 1.25f
        } else {
            size.toFloat()
        }
    }

    // Default sizes are in dp: 614 x 334 in landscape, 348 x 604 in portrait
    private fun getWindowWidth(screenSize: Point): Int {
        // The width comes from the data when it is positive; otherwise it uses the orientation
        // default. It is then scaled for tablets and turned into px, with +0.5 rounding to
        // nearest. For example, a portrait phone at density 3 gives 348 * 3 + 0.5 = 1044.5, which
        // becomes 1044 px.
        val width = (adjustSizeByDevice(if (data.webviewWidth > 0) data.webviewWidth else {
            if (activity.resources.configuration.orientation
                == Configuration.ORIENTATION_LANDSCAPE
            ) {
                614
            } else {
                348
            }
        }) * MSDK.application.resources.displayMetrics.density + 0.5f).toInt()
        // Clamping to the screen width keeps large data sizes or tablet scaling from pushing the
        // dialog past the screen edge.
        return min(width, screenSize.x)
    }

    private fun getWindowHeight(screenSize: Point): Int {
        // Height follows the same steps. For example, a landscape tablet at density 2 gives 334 *
        // 1.25 * 2 + 0.5 = 835.5, which becomes 835 px, then it is clamped to the screen height.
        val height = (adjustSizeByDevice(if (data.webviewHeight > 0) data.webviewHeight else {
            if (activity.resources.configuration.orientation
                == Configuration.ORIENTATION_LANDSCAPE
            ) {
                334
            } else 604
        }) * MSDK.application.resources.displayMetrics.density + 0.5f).toInt()
        return min(height, screenSize.y)
    }

    /**
     * A single provider instance is kept in a field, so that dismiss() can remove exactly the
     * instance that setupWebView() added.
     */
    private val provider = JsBridgeRegistry.JsInterfaceProvider {
        listOf(AnnouncementJsInterface(it, data))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView below adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setupWebView()
        window?.setGravity(Gravity.CENTER)
        // This step needs webView, so setupWebView() must run first; otherwise the lateinit field
        // would throw.
        window?.adjustInputResize(webView)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Touches outside do not close the dialog, so it closes only through dismiss(), for
        // example from the page's dismiss callback.
        setCanceledOnTouchOutside(false)
        setContentView(webView)
    }

    private fun setupWebView() {
        // Registration happens each time onCreate runs and is undone only in dismiss().
        JsBridgeRegistry.addProviders(provider)
        webView = InternalWebView(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            // A close request from the page goes through this dialog's dismiss(), so the provider
            // is removed and the callback is told.
            setDismissCallback { dismiss() }
            setUrlOverrideCallback(WebViewExternalUrlLoader())
        }
    }

    override fun show() {
        // show() returns at once, and the body runs as a coroutine in the scope delegated from the
        // activity.
        launch {
            // On the first show, super.show() runs onCreate, so webView exists before the URL is
            // loaded below.
            super.show()
            webView.loadUrlWithAutoSwitch(data.templateUrl)
            val screenSize = activity.windowManager.getSize()
            // The layout is set after the dialog is shown and measured against the current window
            // size.
            window?.setLayout(getWindowWidth(screenSize), getWindowHeight(screenSize))
            callback.onDialogShown()
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Without this step the registry would keep providing this dialog's interface and data
        // after it closes.
        JsBridgeRegistry.removeProvider(provider)
        callback.onDialogClosed()
    }
}
