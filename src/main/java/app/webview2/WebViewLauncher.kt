/*
 * Opens web views either as views layered over the activity's content or inside a separate
 * WebViewActivity. open creates a view through the factory, stores its params as a tag, applies
 * settings, lays it out in the shared container, queues state manager actions that pause media or
 * reveal the view when loading finishes, and then starts the load. openActivity only reserves an
 * id and installs a lifecycle bridge. The bridge registers the activity's web view under that id
 * once the activity is created and destroys it when the activity really ends. In both paths,
 * console output goes to the ConsoleLogRegistry.
 */
package app.webview2

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import app.callback.SdkCore
import app.webview.VideoListener
import com.ixtefen.sdk.android.webview.manager.WebViewContainer
import com.ixtefen.sdk.android.webview.model.WebViewFullscreenParams as ActivityParams
import com.ixtefen.sdk.android.webview.model.WebViewParams
import com.ixtefen.sdk.android.webview.InternalWebView
import com.ixtefen.sdk.android.webview.UrlOverrideCallback
import com.ixtefen.sdk.android.webview.ui.R
import com.ixtefen.sdk.android.webview.ui.WebViewActivity
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import kotlin.math.roundToInt
import msdk.FloatRect
import msdk.RectBase

class WebViewLauncher(
    private val activity: Activity,
    private val factory: WebViewFactory,
    private val stateManager: WebViewStateManager,
    private val logListenerManager: ConsoleLogRegistry,
    private val urlCallback: UrlOverrideCallback,
    private val webViewContainer: WebViewContainer,
) {
    /**
     * Looked up once at construction, and the !! throws if the activity has no content view.
     */
    private val contentView: View =
        activity.findViewById<View>(android.R.id.content)!!

    fun getParams(id: Int): WebViewParams {
        // Falls back to default params when the id is unknown or the view has no params tag. This
        // includes views registered through openActivity, which never set one.
        return (factory.get(id)?.getTag(R.id.tag_params) as? WebViewParams)
            ?: WebViewParams()
    }

    fun open(url: String, rect: RectBase, params: WebViewParams): Int {
        val view = factory.create()
        view.setTag(R.id.tag_params, params)

        val id = factory.getId(view)

        // This is set before applyTo, so if the params also set the mixed content mode, their
        // value is the one kept.
        view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        params.applyTo(view)

        if (!params.autoPlayMedia) {
            // Queued before the load starts, so media is paused by the state manager once the page
            // finishes.
            stateManager.registerAction(id, StopWebViewListener())
        }

        layoutView(rect, view)

        if (params.deferredDisplay) {
            // With deferred display, the view stays GONE until its queued action calls makeVisible
            // after the page finishes loading.
            view.visibility = android.view.View.GONE
            stateManager.registerAction(id, ShowWebViewListener())
        } else {
            makeVisible(view)
        }

        // Loading starts last, after the params tag, the layout and the queued actions are all in
        // place.
        loadUrl(id, url)

        return id
    }

    private fun layoutView(rect: RectBase, view: WebView) {
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        // Rect sizes are in dp, so a width of 100 at density 2.0 becomes 200 px.
        params.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            rect.width,
            SdkCore.instance.application.resources.displayMetrics
        ).roundToInt()
        params.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            rect.height,
            SdkCore.instance.application.resources.displayMetrics
        ).roundToInt()

        // A floating rect is centered in the content view; others use their own offsets
        if (rect is FloatRect) {
            // Centering uses the content view's current pixel size. A 1080 px wide content view
            // and a 200 px view give a left margin of 440, while a content view that is not laid
            // out yet reads 0 and gives -100.
            params.leftMargin = (contentView.width - params.width) / 2
            params.topMargin = (contentView.height - params.height) / 2
        } else {
            // Offsets are converted from dp the same way as the size.
            params.leftMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                rect.x,
                SdkCore.instance.application.resources.displayMetrics
            ).roundToInt()
            params.topMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                rect.y,
                SdkCore.instance.application.resources.displayMetrics
            ).roundToInt()
        }

        webViewContainer.addView(view, params)

        // The shared container is attached to the activity only the first time. Later views are
        // added to the container that is already attached.
        if (webViewContainer.parent == null) {
            activity.addContentView(
                webViewContainer,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
        }
    }

    private fun loadUrl(id: Int, url: String) {
        val view = factory.get(id) ?: return

        // Each view gets its own ConsoleLogForwarder bound to its id, so its console output is
        // delivered only while that id is enabled in the registry.
        view.setUrlOverrideCallback(urlCallback)
        view.setConsoleCallback(ConsoleLogForwarder(id, logListenerManager))
        view.setVideoContainer(webViewContainer)
        view.setVideoListener(object : VideoListener {
            override fun onRestored() {
                webViewContainer.hideIfNeeded()
            }
        })
        view.loadUrl(url)
    }

    fun openActivity(url: String, params: ActivityParams): Int {
        // The id is reserved before the activity exists, so factory.get(id) returns null until the
        // bridge registers the activity's web view.
        val id = factory.nextId()
        // The bridge stays registered until the web view activity is destroyed other than for a
        // configuration change.
        SdkCore.instance.application.registerActivityLifecycleCallbacks(
            ActivityLifecycleBridge(id, factory)
        )
        // The id is not passed to the launched activity.
        WebViewActivity.launch(activity, url, params)
        return id
    }

    private fun makeVisible(view: WebView) {
        // The container is made visible as well, since a visible view inside a hidden container
        // would still not show.
        webViewContainer.visibility =
            android.view.View.VISIBLE

        view.visibility =
            android.view.View.VISIBLE
        view.requestFocus()
    }

    /**
     * An inner class, so it can call makeVisible on this launcher.
     */
    inner class ShowWebViewListener : WebViewStateManager.WebViewCallback {
        override fun onAction(view: WebView) {
            makeVisible(view)
        }
    }

    /**
     * Only InternalWebView instances are paused, and any other view is left as it is.
     */
    private class StopWebViewListener : WebViewStateManager.WebViewCallback {
        override fun onAction(view: WebView) {
            (view as? InternalWebView)?.pauseVideo()
        }
    }

    // Tracks the lifecycle of the WebViewActivity opened for the given id
    private inner class ActivityLifecycleBridge(
        private val id: Int,
        private val factory: WebViewFactory,
    ) : android.app.Application.ActivityLifecycleCallbacks {

        /**
         * Receives the lifecycle callbacks the bridge does not act on, and every call does
         * nothing.
         */
        private val delegate: android.app.Application.ActivityLifecycleCallbacks =
            Proxy.newProxyInstance(
                android.app.Application.ActivityLifecycleCallbacks::class.java.classLoader,
                arrayOf(android.app.Application.ActivityLifecycleCallbacks::class.java),
                LifecycleNoOpHandler,
            ) as android.app.Application.ActivityLifecycleCallbacks

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            delegate.onActivityCreated(activity, savedInstanceState)
        }

        override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
            // A WebViewActivity finishing in onCreate (no URL or params) has no web view.
            if (activity is WebViewProvider && !activity.isFinishing) {
                val webView = activity.getWebView()
                // The console forwarder is attached before the view becomes reachable through the
                // factory under the reserved id.
                webView.setConsoleCallback(ConsoleLogForwarder(id, logListenerManager))
                factory.register(id, webView)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            // A configuration change recreates the activity, so it must not destroy the web view.
            // Only a final destroy removes the view and unregisters this bridge.
            if (activity !is WebViewProvider || activity.isChangingConfigurations) return
            factory.destroy(id)
            SdkCore.instance.application.unregisterActivityLifecycleCallbacks(this)
        }

        override fun onActivityPaused(activity: Activity) = delegate.onActivityPaused(activity)
        override fun onActivityResumed(activity: Activity) = delegate.onActivityResumed(activity)
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) =
            delegate.onActivitySaveInstanceState(activity, outState)
        override fun onActivityStarted(activity: Activity) = delegate.onActivityStarted(activity)
        override fun onActivityStopped(activity: Activity) = delegate.onActivityStopped(activity)
    }

    /**
     * Lets the bridge recognise an activity that hosts a web view and take that view.
     */
    interface WebViewProvider {
        fun getWebView(): com.ixtefen.sdk.android.webview.InternalWebView
    }

    private object LifecycleNoOpHandler : java.lang.reflect.InvocationHandler {
        override fun invoke(proxy: Any?, method: Method?, args: Array<out Any>?) {}
    }
}
