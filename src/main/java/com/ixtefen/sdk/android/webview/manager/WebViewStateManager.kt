/*
 * Keeps per-WebView state by storing progress and loading flags as view tags on WebViews found
 * through the factory. It also runs actions registered for a WebView id once that WebView's page
 * finishes, and pauses or resumes WebViews while handling the process-wide timers. Lookups by an
 * unknown id write nothing, and the getters fall back to 0 or false. pause and resume share a
 * weakly keyed set of paused WebViews, so WebViews that are garbage-collected drop out of it.
 */
package com.ixtefen.sdk.android.webview.manager

import android.webkit.WebView
import app.webview.BaseWebView as WebViewCore
import com.ixtefen.sdk.android.webview.ui.R
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

internal class WebViewStateManager(
    private val factory: WebViewFactory,
    private val webViewLogger: WebViewLogger
) {

    fun interface OnPageAction {
        fun onPageFinished(webView: WebView)
    }

    /**
     * The action is the key and the WebView id is the value, so registering the same action
     * instance again keeps only the latest id.
     */
    @PublishedApi
    internal val onPageActions = ConcurrentHashMap<OnPageAction, Int>()

    // Timers are shared by every WebView in the process, so they are paused only once every
    // shown WebView here has been paused.
    private val pausedWebViews: MutableSet<WebViewCore> =
        Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    fun addOnPageAction(webViewId: Int, action: OnPageAction) {
        onPageActions[action] = webViewId
    }

    inline fun <reified T : OnPageAction> removeOnPageAction(webViewId: Int) {
        onPageActions.entries.removeAll { (action, id) ->
            id == webViewId && action is T
        }
    }

    fun onPageFinished(webView: WebView) {
        // Matching actions run and are removed in the same pass, so each one fires at most once. A
        // WebView with no id tag is treated as id -1.
        onPageActions.entries.removeAll { (action, id) ->
            if (id == webView.getTag(R.id.tag_id) as? Int ?: -1) {
                action.onPageFinished(webView)
                true
            } else {
                false
            }
        }
    }

    private fun setTag(
        webView: WebViewCore?,
        key: Int,
        value: Any?
    ) {
        webView?.setTag(key, value)
    }

    private inline fun <reified T> getTag(
        webViewId: Int,
        key: Int
    ): T? {
        val webView = factory.getWebView(webViewId)
        return webView?.getTag(key) as? T
    }

    fun setProgress(webViewId: Int, progress: Int) {
        setTag(factory.getWebView(webViewId), R.id.tag_progress, progress)
    }

    fun getProgress(webViewId: Int): Int {
        return getTag(webViewId, R.id.tag_progress) ?: 0
    }

    fun setLoading(webViewId: Int, loading: Boolean) {
        setTag(factory.getWebView(webViewId), R.id.tag_is_loading, loading)
    }

    fun isLoading(webViewId: Int): Boolean {
        return getTag(webViewId, R.id.tag_is_loading) ?: false
    }

    fun isShowing(webViewId: Int): Boolean {
        return factory.getWebView(webViewId)?.isShown ?: false
    }

    fun pause(webView: WebViewCore) {
        val webViewId = webView.getTag(R.id.tag_id) as? Int ?: -1
        webViewLogger.log(webViewId, "WebView $webViewId pause")
        webView.onPause()
        pausedWebViews.add(webView)
        // Timers pause only when every WebView is either hidden or paused. With two shown WebViews
        // A and B, pausing A leaves the timers running for B; pausing B afterwards stops them.
        if (factory.getAllWebViews().all { !it.isShown || it in pausedWebViews }) webView.pauseTimers()
    }

    fun resume(webView: WebViewCore) {
        // A WebView that is not shown is not resumed and stays in the paused set.
        if (!webView.isShown) return
        val webViewId = webView.getTag(R.id.tag_id) as? Int ?: -1
        webViewLogger.log(webViewId, "WebView $webViewId resume")
        webView.onResume()
        pausedWebViews.remove(webView)
        // Timers resume without a check, because a single running WebView needs them.
        webView.resumeTimers()
    }
}
