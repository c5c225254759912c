/*
 * Coordinates the WebViews one activity opens. Opening goes through the launcher, each WebView is
 * looked up by integer id in the factory, and loading state, pausing and resuming go through the
 * state manager. Showing and hiding switch the visibility of both the WebView and the shared
 * container. Hiding also drops any pending deferred-display action, and once the container is
 * hidden or empty, focus returns to the view that had it before the first WebView opened. Cache
 * clearing and screenshots run as coroutines on the main dispatcher, in the scope obtained from
 * the activity.
 */
package com.ixtefen.sdk.android.webview.manager

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.webkit.WebStorage
import android.widget.FrameLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import msdk.RectBase as DisplayRect
import com.ixtefen.sdk.android.utils.CookieManagerCompat
import com.ixtefen.sdk.android.utils.FileUtils
import app.webview.BaseWebView as WebViewCore
import com.ixtefen.sdk.android.webview.model.WebViewFullscreenParams
import com.ixtefen.sdk.android.webview.model.WebViewParams
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The default arguments give every collaborator the same factory, state manager and log listener
 * manager, so all of them see the same WebViews. The primary constructor is private, so callers
 * outside the class build it through the Activity-only constructor.
 */
class WebViewManager private constructor(
    private val activity: Activity,
    private val webViewContainer: WebViewContainer,
    private val factory: WebViewFactory = WebViewFactory(activity),
    private val logListenerManager: WebViewLogListenerManager = WebViewLogListenerManager(),
    private val stateManager: WebViewStateManager = WebViewStateManager(factory, logListenerManager),
    private val lifecycleObserver: WebViewLifecycleObserver = WebViewLifecycleObserver(
        activity,
        factory,
        stateManager,
        logListenerManager
    ),
    private val launcher: WebViewLauncher = WebViewLauncher(
        activity,
        factory,
        stateManager,
        logListenerManager,
        lifecycleObserver,
        webViewContainer
    )
) : ICustomTabs, IJavascriptExecutor, IWebViewLauncher, IWebViewLogListenerManager, CoroutineScope {

    /**
     * Set when the first WebView opens and requested again once the container is hidden or has no
     * children.
     */
    private var originalFocus: View? = null

    constructor(activity: Activity) : this(activity, WebViewContainer(activity))

    private val scope: CoroutineScope = activity.getLifecycleScope()

    private val customTabsHelper: CustomTabsHelper = CustomTabsHelper(activity)
    
    override fun open(url: String, rect: DisplayRect, params: WebViewParams): Int {
        // Focus is saved only when the factory holds no WebView yet, so opening a second WebView
        // does not replace the view that was focused before any WebView appeared.
        if (factory.getAllWebViews().isEmpty()) {
            originalFocus = activity.currentFocus
        }
        return launcher.open(url, rect, params)
    }

    /**
     * Returns whether this WebView has navigation history to go back to.
     */
    fun canGoBack(webViewId: Int): Boolean {
        return factory.getWebView(webViewId)?.canGoBack() ?: false
    }

    /**
     * Goes back in the navigation history of the WebView, if available.
     */
    fun goBack(webViewId: Int) {
        if (canGoBack(webViewId)) {
            factory.getWebView(webViewId)?.goBack()
        }
    }

    /**
     * Returns whether this WebView has navigation history to go forward to.
     */
    fun canGoForward(webViewId: Int): Boolean {
        return factory.getWebView(webViewId)?.canGoForward() ?: false
    }

    /**
     * Goes forward in the navigation history of the WebView, if available.
     */
    fun goForward(webViewId: Int) {
        if (canGoForward(webViewId)) {
            factory.getWebView(webViewId)?.goForward()
        }
    }

    /**
     * Returns the URL of the current page in the WebView.
     */
    fun getLoadUrl(webViewId: Int): String {
        return factory.getWebView(webViewId)?.url ?: ""
    }

    /**
     * Returns the current progress percentage of the WebView loading.
     */
    fun getLoadingProgressPercentage(webViewId: Int): Double {
        // Turns the stored integer into a fraction: a stored progress of 45 becomes 0.45. An
        // unknown id reads as 0 and returns 0.0.
        return stateManager.getProgress(webViewId) / 100.0
    }

    /**
     * Returns whether the WebView is currently loading a page.
     */
    fun isLoading(webViewId: Int): Boolean {
        return stateManager.isLoading(webViewId)
    }

    /**
     * Reloads the current page in the WebView.
     */
    fun reload(webViewId: Int) {
        // An unknown id is ignored.
        factory.getWebView(webViewId)?.reload()
    }

    /**
     * Both the container and the WebView are made visible before resume is called, because resume
     * returns early unless the WebView reports isShown, and that needs its ancestors to be visible
     * too.
     */
    private fun show(webView: WebViewCore) {
        (webViewContainer as View).isVisible = true
        (webView as View).isVisible = true
        webView.requestFocus()
        stateManager.resume(webView)
    }

    fun show(webViewId: Int) {
        // An unknown id does nothing; without deferred display the WebView is shown at once.
        val webView = factory.getWebView(webViewId) ?: return
        val deferredDisplay = launcher.getWebViewParams(webViewId).deferredDisplay
        if (!deferredDisplay || !stateManager.isLoading(webViewId)) {
            // with deferred display, a WebView that is still loading is shown later when the page finishes
            show(webView)
        }
    }

    fun isShowing(webViewId: Int): Boolean {
        // True only when the WebView and all its ancestors are visible and attached; an unknown id
        // gives false.
        return stateManager.isShowing(webViewId)
    }

    fun hide(webViewId: Int) {
        val webView = factory.getWebView(webViewId) ?: return
        // clear DeferredDisplayAction if exists.
        val deferredDisplay = launcher.getWebViewParams(webViewId).deferredDisplay
        // The pending action is removed so that a page finishing later does not show a WebView
        // that was hidden on purpose.
        if (deferredDisplay && stateManager.isLoading(webViewId)) {
            stateManager.onPageActions.entries.removeAll { (action, id) ->
                id == webViewId && action is WebViewLauncher.DeferredDisplayAction
            }
        }
        hide(webView)
    }

    private fun hide(webViewCore: WebViewCore) {
        // Pausing runs first and adds this WebView to the paused set, so the timer check counts it
        // as paused even though it is still visible at that moment.
        stateManager.pause(webViewCore)
        (webViewCore as View).isGone = true
        webViewContainer.hideIfNeeded()
        restoreFocusIfNeeded()
    }

    private fun restoreFocusIfNeeded() {
        // Focus goes back only when no WebView can still be visible. If nothing was focused before
        // the first open, nothing happens.
        if (!webViewContainer.isVisible || webViewContainer.childCount == 0) {
            originalFocus?.requestFocus()
        }
    }

    fun getUserAgent(webViewId: Int): String {
        // An unknown id gives an empty string, and the setter below ignores it.
        return factory.getWebView(webViewId)?.settings?.userAgentString ?: ""
    }

    fun setUserAgent(webViewId: Int, userAgent: String) {
        factory.getWebView(webViewId)?.settings?.userAgentString = userAgent
    }

    fun clearCaches() {
        // Main.immediate runs the block at once when already on the main thread and otherwise
        // posts it, because WebView methods must run on the main thread.
        launch(Dispatchers.Main.immediate) {
            val webViews = factory.getAllWebViews()

            // clear form data, history and find matches for all WebViews
            webViews.forEach {
                it.clearFormData()
                it.clearHistory()
                it.clearMatches()
            }

            // clear the cache through any WebView, creating a temporary one if none exists
            val webView = webViews.firstOrNull() ?: factory.createWebView()
            webView.clearCache(true)

            // clear FileSystem and DatabaseStorage.
            WebStorage.getInstance().deleteAllData()

            // Only the WebView created just to clear the cache is destroyed; WebViews from the
            // list stay alive.
            if (!webViews.contains(webView)) {
                webView.destroy()
            }
        }
    }

    fun clearCookies() {
        CookieManagerCompat.removeAllCookies()
    }

    fun close(webViewId: Int) {
        val webView = factory.getWebView(webViewId)
        // The view is detached from the container before the factory destroys it. Then its log
        // listener is dropped, and focus is restored if the container is now hidden or empty.
        webViewContainer.removeView(webView)
        factory.destroy(webViewId)
        logListenerManager.removeLogListener(webViewId)
        restoreFocusIfNeeded()
    }

    fun closeAll() {
        // Clears everything in one step: all container children, every factory WebView and every
        // log listener.
        webViewContainer.removeAllViews()
        factory.destroy()
        logListenerManager.clearLogListeners()
        restoreFocusIfNeeded()
    }

    fun captureScreenshot(webViewId: Int, callback: Callback<String>) {
        val webView = factory.getWebView(webViewId)
        // An unknown id is reported through the callback at once, on the calling thread, before
        // any coroutine starts.
        if (webView == null) {
            val e = CommonError.INVALID_PARAMETERS.withCauseMessage("Invalid web view id")
            callback.onResult(Result.Failure(e))
            return
        }

        launch(Dispatchers.Main.immediate) {
            // A container that has not been laid out has zero size, and Bitmap.createBitmap throws
            // for a width or height of zero or less.
            if (webViewContainer.width <= 0 || webViewContainer.height <= 0) {
                callback.onResult(Result.Failure(CommonError.INVALID_PARAMETERS))
                return@launch
            }
            val bitmap = Bitmap.createBitmap(webViewContainer.width, webViewContainer.height, Bitmap.Config.ARGB_8888)
            // The whole container is drawn, so any sibling views that overlap this WebView appear
            // in the capture too.
            webViewContainer.draw(Canvas(bitmap))
            // Crops to the WebView's area using its margins. For example, a 1080x1920 container
            // with margins left 40, top 100, right 40 and bottom 200 gives a crop at (40, 100) of
            // size 1000x1620.
            val cropBitmap = (webView.layoutParams as? FrameLayout.LayoutParams)?.run {
                val startX = leftMargin
                val startY = topMargin
                val width = webViewContainer.width - startX - rightMargin
                val height = webViewContainer.height - startY - bottomMargin
                Bitmap.createBitmap(bitmap, startX, startY, width, height)
            }

            val path = FileUtils.saveBitmapToFileAsync(cropBitmap, "webview_screenshot.png")
            // An empty path from the save is reported as a failure.
            val result = if (path.isNotEmpty()) {
                Result.Success(path)
            } else {
                Result.Failure(CommonError.INVALID_PARAMETERS)
            }
            callback.onResult(result)
        }
    }

    /** Managing springboard coroutine **/
    override val coroutineContext: CoroutineContext by scope::coroutineContext
    /**********/

    /** ICustomTabs implementations. **/

    override fun supportCustomTabs(): Boolean {
        return customTabsHelper.supportCustomTabs()
    }

    override fun openCustomTabs(url: String): Result<String?> {
        return customTabsHelper.openCustomTabs(url)
    }

    /* ******** */

    /** IWebViewLauncher implementations. **/

    override fun openFullscreen(url: String, params: WebViewFullscreenParams): Int {
        return launcher.openFullscreen(url, params)
    }

    /* ******** */

    /** IJavascriptExecutor implementations. **/

    private val javascriptExecutor: JavascriptExecutor = JavascriptExecutor(factory, stateManager)
    
    override fun runJavascript(webViewId: Int, javascriptCode: String, callback: Callback<String>) {
        javascriptExecutor.runJavascript(webViewId, javascriptCode, callback)
    }

    /* ******** */

    /** IWebViewLogListenerManager **/

    override fun setLogListener(webViewId: Int, includeWebConsoleLog: Boolean, listener: LogListener) {
        // Listeners are kept per WebView id and removed again by close and closeAll.
        logListenerManager.setLogListener(webViewId, includeWebConsoleLog, listener)
    }

    /* ******** */
}
