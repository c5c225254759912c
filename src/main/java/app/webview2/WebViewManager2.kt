package app.webview2

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.webkit.WebStorage
import android.widget.FrameLayout
import androidx.browser.customtabs.CustomTabsIntent
import app.device.CookieHelper
import app.device.FileExporter
import app.callback.Result2
import app.callback.ResultCallback
import app.lifecycle.getLifecycleScope
import app.net.helpers.withMessage
import app.webview.BaseWebView
import app.webview.CustomTabsLauncher
import app.webview2.ResultCallback as ConsoleLogListener
import com.ixtefen.sdk.android.webview.manager.WebViewContainer as ResultConverter
import com.ixtefen.sdk.android.webview.model.WebViewFullscreenParams as UrlParams
import com.ixtefen.sdk.android.webview.model.WebViewParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import msdk.ErrorCodes
import msdk.RectBase
import kotlin.coroutines.CoroutineContext

/**
 * The `WebViewManager2` class is responsible for managing WebView containers and custom tabs.
 * It provides methods to open, close, and interact with WebViews and custom tabs,
 * including handling navigation and JavaScript evaluation.
 *
 * @property activity The activity associated with this WebViewManager.
 */
internal class WebViewManager2(
    private val activity: Activity,
    private val webViewContainer: ResultConverter,
    private val factory: WebViewFactory = WebViewFactory(activity),
    private val logListenerManager: ConsoleLogRegistry = ConsoleLogRegistry(),
    private val stateManager: WebViewStateManager = WebViewStateManager(factory, logListenerManager),
    private val lifecycleObserver: WebViewEventHandler = WebViewEventHandler(
        activity,
        factory,
        stateManager,
        logListenerManager,
    ),
    private val launcher: WebViewLauncher = WebViewLauncher(
        activity,
        factory,
        stateManager,
        logListenerManager,
        lifecycleObserver,
        webViewContainer,
    ),
) : CoroutineScope {

    /**
     * Every launch in this class runs in this scope taken from the activity, through
     * coroutineContext below.
     */
    private val scope: CoroutineScope = activity.getLifecycleScope()

    private val javascriptBridge = JavascriptEvaluator(factory, stateManager)
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private fun createCustomTabsHelper(manager: WebViewManager2): CustomTabsLauncher {
        return CustomTabsLauncher(manager.activity)
    }

    /**
     * The launcher is built on the first custom tab open only. isCustomTabsAvailable uses the
     * static check and does not create it.
     */
    private val lazyCustomTabs by lazy { createCustomTabsHelper(this) }

    /**
     * Helper class for managing custom tabs.
     */
    private val customTabs: CustomTabsLauncher
        get() = lazyCustomTabs

    /**
     * View that was focused before any WebViews were created.
     * Used to restore focus when all WebViews are removed.
     */
    private var lastFocusedView: View? = null

    private fun restoreFocus() {
        // While another WebView is still in a visible container, focus is left where it is.
        if (webViewContainer.visibility != View.VISIBLE || webViewContainer.childCount == 0) {
            lastFocusedView?.requestFocus()
        }
    }

    /**
     * Displays the given WebView in the activity.
     *
     * @param webView The WebView to be displayed.
     */
    private fun showWebView(webView: BaseWebView) {
        // Set the container visible before resuming, because resumeWebView only resumes a WebView
        // whose isShown is true, and that needs every ancestor to be visible too.
        webViewContainer.visibility = View.VISIBLE
        webView.visibility = View.VISIBLE
        webView.requestFocus()
        stateManager.resumeWebView(webView)
    }

    /**
     * Removes a WebView from the container and cleans up associated resources.
     *
     * @param webView The WebView to be removed.
     */
    private fun removeWebView(webView: BaseWebView) {
        stateManager.pauseWebView(webView)
        webView.visibility = View.GONE
        webViewContainer.hideIfNeeded()
        // Runs after the container is hidden, so the hidden-container check in restoreFocus can
        // pass.
        restoreFocus()
    }

    /**
     * Opens the specified URL with the given parameters through the launcher.
     *
     * @param url The URL to open.
     * @param params The parameters used to open the URL.
     * @return The result reported by the launcher.
     */
    fun openUrlWithParams(url: String, params: UrlParams): Int {
        return launcher.openActivity(url, params)
    }

    /**
     * Reload the WebView with the specified ID if it exists.
     */
    fun reloadWebView(id: Int) {
        factory.get(id)?.reload()
    }

    fun evaluateJavascript(id: Int, javascriptCode: String, callback: ResultCallback) {
        javascriptBridge.evaluate(id, javascriptCode, callback)
    }

    /**
     * Sets a listener for console log messages from a specific WebView.
     * This allows capturing messages from console.log() and other console methods.
     *
     * @param id ID of the target WebView
     * @param listener Listener to receive console messages
     */
    fun addLogListener(id: Int, enabled: Boolean, listener: ConsoleLogListener) {
        logListenerManager.register(id, enabled, listener)
    }

    /**
     * Set user agent for a WebView based on its ID.
     */
    fun setUserAgent(id: Int, userAgent: String) {
        val webView = factory.get(id)
        // An unknown id is ignored.
        webView?.settings?.userAgentString = userAgent
    }

    /**
     * Reveal the WebView with the specified ID.
     */
    fun revealWebView(id: Int) {
        val webView = factory.get(id) ?: return
        // A WebView meant to appear once loaded stays hidden while it is still loading
        val params = launcher.getParams(id)
        // Show now, unless the WebView is set to appear once loaded and is still loading.
        if (!params.deferredDisplay || !stateManager.isLoading(id)) {
            showWebView(webView)
        }
    }

    /**
     * Check if custom tabs are available.
     */
    fun isCustomTabsAvailable(): Boolean {
        return CustomTabsLauncher.isCustomTabsAvailable(activity)
    }

    /**
     * Check if WebView with the specified ID can navigate back.
     */
    fun canGoBack(id: Int): Boolean {
        val webView = factory.get(id)
        return webView?.canGoBack() ?: false
    }

    /**
     * Check if WebView with the specified ID can navigate forward.
     */
    fun canGoForward(id: Int): Boolean {
        val webView = factory.get(id)
        return webView?.canGoForward() ?: false
    }

    /**
     * Take a screenshot of the WebView with the specified ID.
     *
     * The screenshot is saved as webview_screenshot.png and its path is passed to the callback.
     */
    fun takeScreenshot(id: Int, callback: ResultCallback) {
        val webView = factory.get(id)
        if (webView == null) {
            val error = ErrorCodes.INVALID_PARAMETER.withMessage("Invalid web view id")
            callback.onResult(Result2.Failure(error))
            return
        }

        // Drawing views must happen on the main thread. Main.immediate runs this block at once
        // when the caller is already on the main thread, instead of posting it.
        launch(Dispatchers.Main.immediate) {
            if (webViewContainer.width <= 0 || webViewContainer.height <= 0) {
                callback.onResult(Result2.Failure(ErrorCodes.INVALID_PARAMETER))
                return@launch
            }
            val screenshot = Bitmap.createBitmap(webViewContainer.width, webViewContainer.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(screenshot)
            webViewContainer.draw(canvas)
            val params = webView.layoutParams as? FrameLayout.LayoutParams
            val b: Bitmap? = if (params != null) {
                val left = params.leftMargin
                val top = params.topMargin
                // The crop assumes the WebView fills the container minus its margins. For example,
                // a 1080x1920 container with margins left 40, right 40, top 100 and bottom 0 gives
                // a 1000x1820 crop starting at (40, 100).
                val width = webViewContainer.width - params.leftMargin - params.rightMargin
                val height = webViewContainer.height - params.topMargin - params.bottomMargin
                try {
                    // createBitmap throws when the crop is empty or reaches past the screenshot's
                    // edges, such as when the margins exceed the container size. The bitmap then
                    // becomes null and goes on to saveBitmap as null.
                    Bitmap.createBitmap(screenshot, left, top, width, height)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }

            val filePath = FileExporter.saveBitmap(b, "webview_screenshot.png")
            // An empty path from saveBitmap is reported as a failure.
            val result = if (filePath.isNotEmpty()) {
                Result2.Success(filePath)
            } else {
                Result2.Failure(ErrorCodes.INVALID_PARAMETER)
            }

            callback.onResult(result)
        }
    }

    fun clearWebViewData() {
        launch(Dispatchers.Main) {
            val webViews = factory.getAll()
            webViews.forEach {
                it.clearFormData()
                it.clearHistory()
                it.clearMatches()
            }
            val webView = webViews.firstOrNull() ?: factory.create()
            // The cache and WebStorage are shared by all WebViews in the app, so one instance is
            // enough. If none exist, a temporary WebView is created just for this.
            webView.clearCache(true)
            WebStorage.getInstance().deleteAllData()
            // Destroy only the temporary WebView created above, never one that is still in use.
            if (!webViews.contains(webView)) {
                webView.destroy()
            }
        }
    }

    fun clearCookies() {
        CookieHelper.clearCookies()
    }

    /**
     * Removes a WebView with the given ID from the activity.
     * This method also destroys it, removes the corresponding console log listener,
     * and restores the focus.
     *
     * @param id The ID of the WebView to remove.
     */
    fun removeWebViewById(id: Int) {
        val webView = factory.get(id)
        webViewContainer.removeView(webView)
        factory.destroy(id)
        logListenerManager.remove(id)
        // Runs after the view is removed, so the childCount check sees the updated container.
        restoreFocus()
    }

    /**
     * Removes all WebViews from the container and destroys them.
     * This method also clears all console log listeners after clearing the container.
     * It restores the focus after removing the views.
     */
    fun removeAllWebViews() {
        webViewContainer.removeAllViews()
        factory.destroyAll()
        logListenerManager.clear()
        restoreFocus()
    }

    /**
     * Retrieves the URL of a WebView with the given ID.
     *
     * @param id The ID of the WebView whose URL is to be retrieved.
     * @return The URL of the WebView as a String. Returns an empty string if the WebView is null.
     */
    fun getUrl(id: Int): String {
        val webView = factory.get(id)
        return webView?.url ?: ""
    }

    /**
     * Retrieves the loading progress of a WebView with the given ID.
     *
     * @param id The ID of the WebView whose progress is to be retrieved.
     * @return The progress of the WebView as a Double.
     *         Returns 0.0 if the WebView is null or the progress tag is not set.
     */
    fun getProgress(id: Int): Double {
        // The progress tag holds 0 to 100, so 45 becomes 0.45. An unknown id or missing tag gives
        // 0.0.
        return stateManager.getProgress(id) / 100.0
    }

    /**
     * Retrieves the user agent string of a WebView with the given ID.
     *
     * @param id The ID of the WebView whose user agent string is to be retrieved.
     * @return The user agent string of the WebView. Returns an empty string if the WebView is null.
     */
    fun getUserAgent(id: Int): String {
        val webView = factory.get(id)
        return webView?.settings?.userAgentString ?: ""
    }

    /**
     * Navigates back in the browser history if possible.
     *
     * @param id The ID of the WebView to navigate back.
     */
    fun goBack(id: Int) {
        // An unknown id makes canGoBack false, so this does nothing.
        if (canGoBack(id)) {
            val webView = factory.get(id)
            webView?.goBack()
        }
    }

    /**
     * Navigates forward in the browser history if possible.
     *
     * @param id The ID of the WebView to navigate forward.
     */
    fun goForward(id: Int) {
        // An unknown id makes canGoForward false, so this does nothing.
        if (canGoForward(id)) {
            val webView = factory.get(id)
            webView?.goForward()
        }
    }

    /**
     * Closes a WebView with the given ID.
     * If the WebView is still loading and waits to be shown, its pending show actions are removed.
     *
     * @param id The ID of the WebView to close.
     */
    fun closeWebView(id: Int) {
        val webView = factory.get(id) ?: return
        // Drop pending show actions of a WebView that is still loading
        val params = launcher.getParams(id)
        // Only ShowWebViewListener entries for this id are dropped, so a load that finishes after
        // the close cannot show the WebView again. Other pending actions for the id stay queued.
        if (params.deferredDisplay && stateManager.isLoading(id)) {
            val iterator = stateManager.actionsByWebView.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (entry.value == id && entry.key is WebViewLauncher.ShowWebViewListener) {
                    iterator.remove()
                }
            }
        }
        removeWebView(webView)
    }

    /**
     * Checks if the WebView with the given ID is currently loading.
     *
     * @param id The ID of the WebView to check.
     * @return True if the WebView is loading, false otherwise.
     */
    fun isWebViewLoading(id: Int): Boolean {
        return stateManager.isLoading(id)
    }

    /**
     * Checks if the WebView with the given ID is currently visible.
     *
     * @param id The ID of the WebView to check.
     * @return True if the WebView is visible, false otherwise.
     */
    fun isWebViewShown(id: Int): Boolean {
        return stateManager.isShown(id)
    }

    /**
     * Opens a new WebView with the specified URL, position, and parameters.
     * If no WebViews are currently open, it sets the last focused view to the current focus.
     *
     * @param url The URL to load in the new WebView.
     * @param rect The position of the new WebView within the container.
     * @param params The parameters for the new WebView.
     * @return The ID of the new WebView.
     */
    fun openWebView(url: String, rect: RectBase, params: WebViewParams): Int {
        // Focus is remembered only when the first WebView opens, so later opens cannot overwrite
        // it. It is given back once the container is empty or hidden again.
        if (factory.getAll().isEmpty()) {
            lastFocusedView = activity.currentFocus
        }
        return launcher.open(url, rect, params)
    }

    /**
     * Opens a custom tab with the specified URL.
     *
     * This function is an alternative to opening a URL in a WebView when you want to launch a URL in a Custom Tab.
     * Custom Tabs provide a more integrated browser experience, allowing the user to present information from a web
     * context while keeping the user in the app.
     *
     * @param url The URL to open in the Custom Tab.
     * @return Result2 indicating success or failure of the operation.
     */
    fun openCustomTab(url: String) = openCustomTabWithOptions(url)

    /**
     * Opens a custom tab with the specified URL and options.
     *
     * @param url The URL to load in the custom tab.
     * @param options The options to configure the custom tab (optional).
     * @return Result indicating success or failure.
     */
    fun openCustomTabWithOptions(url: String, options: CustomTabsIntent? = null): Result2<String> =
        customTabs.openCustomTab(url, options)

    /**
     * Builds the container from the activity and uses the default collaborators.
     */
    constructor(activity: Activity) : this(activity, ResultConverter(activity))
}
