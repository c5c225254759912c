/*
 * Opens web views either inline, inside a shared container over the activity's content, or
 * fullscreen in a separate WebViewActivity. The inline path creates a view through the factory,
 * stores its params in a tag, sizes and places it from a rect in dp, wires callbacks and loads the
 * URL, optionally keeping the view hidden until the state manager reports the page finished. The
 * fullscreen path reserves an id at once and registers an application-wide observer that binds the
 * new activity's web view to that id and destroys it when that activity is destroyed.
 */
package com.ixtefen.sdk.android.webview.manager

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.lifecycle.ActivityLifecycleObserver
import msdk.FloatRect as CenterDisplayRect
import msdk.RectBase as DisplayRect
import com.ixtefen.sdk.android.webview.InternalWebView
import app.webview.VideoListener as OnPlayVideoListener
import com.ixtefen.sdk.android.webview.WebViewConsoleCallback
import com.ixtefen.sdk.android.webview.UrlOverrideCallback as WebViewUrlCallback
import com.ixtefen.sdk.android.webview.model.WebViewFullscreenParams
import com.ixtefen.sdk.android.webview.model.WebViewParams
import com.ixtefen.sdk.android.webview.ui.R
import com.ixtefen.sdk.android.webview.ui.WebViewActivity

internal class WebViewLauncher(
    private val activity: Activity,
    private val factory: WebViewFactory,
    private val stateManager: WebViewStateManager,
    private val logListenerManager: WebViewLogListenerManager,
    private val urlCallback: WebViewUrlCallback,
    private val webViewContainer: WebViewContainer
) : IWebViewLauncher {

    /**
     * Used only for centering; its current width and height are read on each centered open.
     */
    private val rootLayout = activity.findViewById<View>(android.R.id.content)

    /**
     * Falls back to default params when the id is unknown or its view carries no WebViewParams
     * tag.
     */
    fun getWebViewParams(webViewId: Int): WebViewParams {
        return (factory.getWebView(webViewId)?.getTag(R.id.tag_params) as? WebViewParams)
            ?: WebViewParams()
    }

    private fun addWebView(rect: DisplayRect, webView: WebView) {
        val params = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        val density = MSDK.application.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds dp to the nearest pixel: 101 dp at density 2.75 is
        // 277.75, plus 0.5 gives 278.25, so 278.
        params.width = (rect.width * density + 0.5f).toInt()
        params.height = (rect.height * density + 0.5f).toInt()
        // A centered rect ignores x and y: a 300-pixel-wide view in a 1080-pixel-wide root gets
        // left margin (1080 - 300) / 2 = 390.
        if (rect is CenterDisplayRect) {
            params.leftMargin = (rootLayout!!.width - params.width) / 2
            params.topMargin = (rootLayout!!.height - params.height) / 2
        } else {
            params.leftMargin = (rect.x * density + 0.5f).toInt()
            params.topMargin = (rect.y * density + 0.5f).toInt()
        }
        // The container is attached full size to the activity only on the first inline open; later
        // views are just added to it.
        webViewContainer.addView(webView, params)
        if (webViewContainer.parent == null) {
            activity.addContentView(
                webViewContainer,
                FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            )
        }
    }

    /**
     * The container is shown as well as the view, since a child is only visible when its parent
     * is.
     */
    private fun showWebView(webView: WebView) {
        webViewContainer.visibility = View.VISIBLE
        webView.visibility = View.VISIBLE
        webView.requestFocus()
    }

    /**
     * Registered for deferred display so a view kept GONE appears once its page finishes loading.
     */
    inner class DeferredDisplayAction : WebViewStateManager.OnPageAction {
        override fun onPageFinished(webView: WebView) {
            showWebView(webView)
        }
    }

    private fun buildConsoleCallback(webViewId: Int): WebViewConsoleCallback {
        return WebViewConsoleLogCallback(webViewId, logListenerManager)
    }

    /**
     * Does nothing if the id is no longer registered; callbacks are set before loadUrl so the
     * first page's events reach them.
     */
    private fun loadWebView(webViewId: Int, url: String) {
        factory.getWebView(webViewId)?.let {
            it.setUrlOverrideCallback(urlCallback)
            it.setConsoleCallback(buildConsoleCallback(webViewId))
            it.setVideoContainer(webViewContainer)
            // When video playback is restored, the container is asked to hide itself if needed.
            it.setVideoListener(object : OnPlayVideoListener {
                override fun onRestored() {
                    webViewContainer.hideIfNeeded()
                }
            })
            it.loadUrl(url)
        }
    }

    /**
     * The params tag is set before anything reads it through getWebViewParams, and page actions
     * are registered before loadUrl so they are in place for the first finished page.
     */
    override fun open(url: String, rect: DisplayRect, params: WebViewParams): Int {
        val webView = factory.createWebView()
        webView.setTag(R.id.tag_params, params)
        val webViewId = webView.getTag(R.id.tag_id) as? Int ?: -1
        // Set before params.applyTo, so any setting applied there comes later.
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        params.applyTo(webView)
        if (!params.autoPlayMedia) {
            stateManager.addOnPageAction(webViewId) { view ->
                // Autoplay is disabled, so pause any media once the page has loaded.
                (view as? InternalWebView)?.pauseVideo()
            }
        }
        addWebView(rect, webView)
        // A deferred view is laid out but kept GONE until DeferredDisplayAction shows it.
        if (params.deferredDisplay) {
            webView.visibility = View.GONE
            stateManager.addOnPageAction(webViewId, DeferredDisplayAction())
        } else {
            showWebView(webView)
        }
        loadWebView(webViewId, url)
        return webViewId
    }

    /**
     * The id is reserved now, but its web view joins the factory only when the activity is
     * created, so getWebView returns null for it until then.
     */
    override fun openFullscreen(url: String, params: WebViewFullscreenParams): Int {
        val webViewId = factory.generateWebViewId()
        // Each call registers its own observer, which stays registered until its bound activity is
        // destroyed.
        MSDK.application.registerActivityLifecycleCallbacks(
            WebViewActivityObserver(webViewId, factory)
        )
        WebViewActivity.start(activity, url, params)
        return webViewId
    }

    private inner class WebViewActivityObserver(
        private val webViewId: Int,
        private val factory: WebViewFactory
    ) : ActivityLifecycleObserver {
        /**
         * Set once, to the first WebViewActivity created after registration; later ones are
         * ignored.
         */
        private var boundActivity: Activity? = null

        override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
            // The first WebViewActivity created while this observer is registered takes this id.
            // A WebViewActivity finishing in onCreate (no URL or params) has no web view.
            if (activity is WebViewActivity && boundActivity == null) {
                boundActivity = activity
                // A finishing activity is still bound, so its destruction unregisters this
                // observer, but no view is registered under the id.
                if (!activity.isFinishing) {
                    val webView = activity.getWebView()
                    webView.setConsoleCallback(buildConsoleCallback(webViewId))
                    factory.addWebView(webViewId, webView)
                }
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            // This acts only for the WebViewActivity bound to this id, and then unregisters
            // itself.
            if (activity !== boundActivity) return
            // Removes and destroys the id's web view if one was registered, and does nothing for
            // the map otherwise.
            factory.destroy(webViewId)
            MSDK.application.unregisterActivityLifecycleCallbacks(this)
        }
    }
}
