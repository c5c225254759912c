/*
 * Shows an announcement as a centered web-page dialog. When shown, it sizes the web view and loads
 * the template URL with the user's open_id appended. The size comes from the announcement's own
 * width and height, or from fixed fallbacks chosen by orientation, and is clamped to the display.
 * A JavaScript bridge provider is added to the shared JsBridgeRegistry when the web view is set up
 * and removed on dismiss; for each web view it builds one AnnouncementBridge from this dialog's
 * data. URL loads go first to an optional caller-set loader, then to a DefaultWebViewHost.
 */
package app.announcement3

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.view.updateLayoutParams
import announcement.AnnouncementBridge
import announcementtype.AnnouncementType
import app.announcement2.AnnouncementBase
import app.net.helpers.WebViewUtils
import app.net.helpers.getDisplaySize
import app.callback.SdkCore
import app.webview.DefaultWebViewHost
import auth.session.LoginSession
import com.ixtefen.sdk.android.announcement.model.AnnouncementListData
import com.ixtefen.sdk.android.webview.BaseWebViewDialog
import com.ixtefen.sdk.android.webview.InternalWebView
import com.ixtefen.sdk.android.webview.UrlOverrideCallback
import jsbridge.JsBridgeRegistry
import webview.chooser.WebViewCloseOverlay
import kotlin.math.roundToInt

class AnnouncementDialog(
    activity: Activity,
    private val announcementData: AnnouncementListData,
    private val announcementType: AnnouncementType,
    private val controller: AnnouncementBase,
) :
    BaseWebViewDialog(activity) {
    /**
     * Kept as a property because otherwise the constructor parameter only reaches the superclass;
     * show() and both size methods read its window manager and configuration.
     */
    private val activity = activity
    private val webViewHandler = DefaultWebViewHost()
    /**
     * The lambda captures this dialog, so the registry holds a reference to it until dismiss()
     * removes the provider.
     */
    private val itemsProvider = JsBridgeRegistry.JsInterfaceProvider { webView ->
        buildItems(this, webView)
    }

    /**
     * Optional hook; while it is null, only webViewHandler decides URL overrides.
     */
    private var urlLoader: UrlOverrideCallback? = null

    fun setUrlLoader(loader: UrlOverrideCallback) {
        urlLoader = loader
    }

    override fun dismiss() {
        super.dismiss()
        // Removing the provider here balances the addProviders call in setupWebView().
        JsBridgeRegistry.instance.removeProvider(itemsProvider)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        // Back-press cancel is allowed only if controller.isVisible() returns true at creation;
        // touches outside the dialog never cancel it.
        setCancelable(controller.isVisible())
    }

    override fun createDialogHandler(
        activity: Activity,
        webView: InternalWebView
    ): BaseWebViewDialog.DialogHandler {
        return WebViewCloseOverlay(activity, webView)
    }

    override fun show() {
        super.show()
        val displaySize = getDisplaySize(activity.windowManager)
        // Sizes are recomputed on every show, so a change of orientation between shows picks the
        // other fallback.
        webView.updateLayoutParams<FrameLayout.LayoutParams> {
            gravity = Gravity.CENTER
            width = computeWidth(displaySize)
            height = computeHeight(displaySize)
        }
        // With no login token, open_id is still sent, as an empty value.
        val token = LoginSession.getLoginToken()
        webView.loadUrl(
            "${announcementData.templateUrl}?${WebViewUtils.encodeForm(
                mapOf(
                    "open_id" to (token?.openId ?: "")
                )
            )}"
        )
    }

    override fun setupWebView() {
        // The provider is registered before the base setup runs, so it is already in the registry
        // during that setup.
        JsBridgeRegistry.instance.addProviders(itemsProvider)
        super.setupWebView()
    }

    // ============================================================
    // Height & width
    // ============================================================

    private fun computeHeight(displaySize: Point): Int {
        // A positive height from the announcement data wins; zero or a negative value falls back
        // to a fixed dp value for the current orientation.
        val defaultDp = if (announcementData.webviewHeight > 0) {
            announcementData.webviewHeight
        } else if (activity.resources.configuration.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
        ) {
            334
        } else {
            604
        }

        // The chosen dp goes through scaleDp and is converted with the application's density. If
        // scaleDp returned 604 at density 2.0, this gives 1208 px, which minOf then caps at the
        // display height.
        val heightInPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            scaleDp(defaultDp).toFloat(),
            SdkCore.application.resources.displayMetrics,
        ).roundToInt()

        return minOf(heightInPx, displaySize.y)
    }

    private fun computeWidth(displaySize: Point): Int {
        // Same rule as the height, with its own fallback values; the result is capped by the
        // display width instead.
        val defaultDp = if (announcementData.webviewWidth > 0) {
            announcementData.webviewWidth
        } else if (activity.resources.configuration.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
        ) {
            614
        } else {
            348
        }

        val widthInPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            scaleDp(defaultDp).toFloat(),
            SdkCore.application.resources.displayMetrics,
        ).roundToInt()

        return minOf(widthInPx, displaySize.x)
    }

    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        // Elvis binds tighter than ||, so this reads (loader result or false) || host result; a
        // true from the loader means the host is never asked.
        return urlLoader?.shouldOverrideUrlLoading(webView, url) ?: false
                || webViewHandler.shouldOverrideUrlLoading(webView, url)
    }

    companion object {
        /**
         * Invoked by the registry provider for each web view; returns a single bridge carrying
         * this dialog's announcement data and type.
         */
        private fun buildItems(
            dialog: AnnouncementDialog, webView: InternalWebView
        ): List<AnnouncementBridge> {
            return listOf(
                AnnouncementBridge(
                    webView,
                    dialog.announcementData,
                    dialog.announcementType
                )
            )
        }
    }
}
