/*
 * Tracks per-WebView state for WebViews looked up by ID through the factory. Loading and progress
 * values are stored as view tags on each WebView rather than in fields, and actions can be queued
 * against an ID until runPendingActions executes them. Pause and resume also write a line to the
 * logger for that ID.
 */
package app.webview2

import app.webview.BaseWebView
import com.ixtefen.sdk.android.webview.ui.R
import android.webkit.WebView
import java.util.concurrent.ConcurrentHashMap

class WebViewStateManager(
    private val factory: WebViewFactory,
    private val webViewLogger: WebViewLogger,
) {
    /**
     * Keyed by callback with the WebView ID as value, so one WebView can hold many actions, while
     * registering the same callback again moves it to the new ID.
     */
    val actionsByWebView = ConcurrentHashMap<WebViewCallback, Int>()

    fun interface WebViewCallback {
        fun onAction(webView: WebView)
    }

    fun registerAction(id: Int, action: WebViewCallback) {
        actionsByWebView[action] = id
    }

    /**
     * An unknown ID or an unset tag yields 0.
     */
    fun getProgress(id: Int): Int {
        return factory.get(id)?.getTag(R.id.tag_progress) as? Int ?: 0
    }

    fun isLoading(id: Int): Boolean {
        return factory.get(id)?.getTag(R.id.tag_is_loading) as? Boolean ?: false
    }

    fun isShown(id: Int): Boolean {
        return factory.get(id)?.isShown ?: false
    }

    /**
     * Executes pending actions associated with a WebView and removes them from the queue.
     *
     * @param webView The WebView whose pending actions are executed.
     */
    fun runPendingActions(webView: WebView) {
        val iterator = actionsByWebView.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // Each matching action runs once and is then removed, so a later call does not repeat
            // it.
            if (entry.value == factory.getId(webView)) {
                entry.key.onAction(webView)
                iterator.remove()
            }
        }
    }

    fun pauseWebView(webView: BaseWebView) {
        val id = factory.getId(webView)
        webViewLogger.log(id, "WebView $id pause")

        webView.onPause()
        webView.pauseTimers()
    }

    fun resumeWebView(webView: BaseWebView) {
        // isShown is false unless the view and its ancestors are visible, so a hidden WebView is
        // not resumed.
        if (webView.isShown) {
            val id = factory.getId(webView)
            webViewLogger.log(id, "WebView $id resume")

            webView.onResume()
            webView.resumeTimers()
        }
    }

    /**
     * Does nothing when the ID is unknown, so state set before creation is lost.
     */
    fun setLoading(id: Int, loading: Boolean) {
        factory.get(id)?.setTag(R.id.tag_is_loading, loading)
    }

    fun setProgress(id: Int, progress: Int) {
        factory.get(id)?.setTag(R.id.tag_progress, progress)
    }
}
