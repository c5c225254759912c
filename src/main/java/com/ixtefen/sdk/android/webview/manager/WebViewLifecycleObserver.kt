/*
 * Ties the factory's web views to one activity's lifecycle and turns page load events into state
 * and log updates. On pause and resume each registered web view is paused or resumed through the
 * state manager, and on destroy the factory destroys them all. Load callbacks read the view's id
 * from its tag, using -1 when missing, then record progress and loading state and log start,
 * finish and errors. URL overriding is delegated to a WebViewUrlLoader.
 */
package com.ixtefen.sdk.android.webview.manager

import android.app.Activity
import android.graphics.Bitmap
import android.webkit.WebView
import com.ixtefen.sdk.android.lifecycle.ActivityLifecycleCompat
import com.ixtefen.sdk.android.lifecycle.ActivityLifecycleObserver
import com.ixtefen.sdk.android.utils.CookieManagerCompat
import com.ixtefen.sdk.android.webview.WebViewLoadCallback
import com.ixtefen.sdk.android.webview.UrlOverrideCallback as WebViewUrlCallback
import com.ixtefen.sdk.android.webview.WebViewUrlLoader
import com.ixtefen.sdk.android.webview.ui.R

internal class WebViewLifecycleObserver(
    activity: Activity,
    private val factory: WebViewFactory,
    private val stateManager: WebViewStateManager,
    private val webViewLogger: WebViewLogger
) : ActivityLifecycleObserver, WebViewLoadCallback, WebViewUrlCallback by WebViewUrlLoader() {

    /**
     * Registration happens in the constructor, so observing starts as soon as the object exists.
     */
    init {
        ActivityLifecycleCompat.observeActivityLifecycle(activity, this)
    }

    override fun onActivityPaused(activity: Activity) {
        factory.getAllWebViews().forEach {
            stateManager.pause(it)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        factory.getAllWebViews().forEach {
            stateManager.resume(it)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        factory.destroy()
    }

    override fun onProgressChanged(webView: WebView, newProgress: Int) {
        val id = webView.getTag(R.id.tag_id) as? Int ?: -1
        stateManager.setProgress(id, newProgress)
    }

    override fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {
        val id = webView.getTag(R.id.tag_id) as? Int ?: -1
        webViewLogger.log(id, "WebView $id load page started")
        stateManager.setLoading(id, true)
    }

    override fun onPageFinished(webView: WebView, url: String) {
        val id = webView.getTag(R.id.tag_id) as? Int ?: -1
        webViewLogger.log(id, "WebView $id load page finished")
        stateManager.setLoading(id, false)
        // Loading is cleared before page-finished actions run, such as the launcher's deferred
        // display and media pause, and cookies are synced afterwards.
        stateManager.onPageFinished(webView)
        CookieManagerCompat.sync()
    }

    override fun onReceivedError(
        webView: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        val id = webView.getTag(R.id.tag_id) as? Int ?: -1
        webViewLogger.log(id, "WebView $id receive error $errorCode $description $failingUrl")
        // An error clears loading but does not call stateManager.onPageFinished, so no
        // page-finished actions run from here.
        stateManager.setLoading(id, false)
    }
}
