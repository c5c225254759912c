/*
 * Keeps the web views of one activity in a concurrent map keyed by ids from an atomic counter that
 * starts at 1. Each registered view also carries its id in the R.id.tag_id view tag, so a view can
 * be mapped back to its id and then to the stored instance. Destroying by id, or all at once,
 * removes views from the map and destroys them.
 */
package com.ixtefen.sdk.android.webview.manager

import android.app.Activity
import android.webkit.WebView
import com.ixtefen.sdk.android.webview.InternalWebView
import com.ixtefen.sdk.android.webview.ui.R
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * This class manages the webview instances of an activity.
 *
 * You can retrieve the webview by [getWebView] with [getId]
 * You can also get all webview instances by [getAllWebViews]
 *
 */
internal class WebViewFactory(private val activity: Activity) {

    private val webViewId = AtomicInteger(1)
    private val webViewInstances = ConcurrentHashMap<Int, InternalWebView>()

    /**
     * Returns -1 when the view has no integer id tag, as for a view never passed to addWebView.
     */
    fun getId(view: WebView) = view.getTag(R.id.tag_id) as? Int ?: -1

    fun getWebView(webViewId: Int) = webViewInstances[webViewId]

    fun createWebView(): InternalWebView {
        return InternalWebView(activity).also { webView ->
            addWebView(generateWebViewId(), webView)
        }
    }

    /**
     * An id can be reserved with no view yet and bound later through addWebView.
     */
    fun generateWebViewId(): Int {
        return webViewId.getAndIncrement()
    }

    /**
     * Reusing an id replaces the previous map entry without destroying the view it held.
     */
    fun addWebView(webViewId: Int, webView: InternalWebView) {
        webView.setTag(R.id.tag_id, webViewId)
        webViewInstances[webViewId] = webView
    }

    /**
     * Returns a copy, so callers can iterate while views are added or removed.
     */
    fun getAllWebViews() = webViewInstances.values.toList()

    fun destroy(webViewId: Int) {
        webViewInstances.remove(webViewId)?.destroy()
    }

    fun destroy() {
        getAllWebViews().forEach {
            it.destroy()
        }
        webViewInstances.clear()
    }
}
