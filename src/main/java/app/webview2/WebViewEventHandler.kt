/*
 * Connects page load events and activity lifecycle events to the web view factory and the state
 * manager. Each load callback maps the view back to its id through the factory, logs, and updates
 * progress or the loading flag. A finished page also runs the actions queued for that view and
 * flushes cookies. Pause, resume and destroy act on every registered web view. The other lifecycle
 * callbacks go to a proxy that does nothing, and URL overrides go to a PlayStoreUrlHandler.
 */
package app.webview2

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import app.device.CookieHelper
import app.lifecycle.ActivityObserverRegistry
import com.ixtefen.sdk.android.webview.PlayStoreUrlHandler
import com.ixtefen.sdk.android.webview.UrlOverrideCallback
import com.ixtefen.sdk.android.webview.WebViewLoadCallback
import java.lang.reflect.Proxy

class WebViewEventHandler(
    activity: Activity,
    private val factory: WebViewFactory,
    private val stateManager: WebViewStateManager,
    private val webViewLogger: WebViewLogger,
) : android.app.Application.ActivityLifecycleCallbacks,
    WebViewLoadCallback,
    UrlOverrideCallback {

    // Lifecycle callbacks not handled here go to a no-op proxy
    private val delegate: android.app.Application.ActivityLifecycleCallbacks =
        Proxy.newProxyInstance(
            android.app.Application.ActivityLifecycleCallbacks::class.java.classLoader,
            arrayOf(android.app.Application.ActivityLifecycleCallbacks::class.java),
            WebViewNoOpHandler,
        ) as android.app.Application.ActivityLifecycleCallbacks
    private val webViewDelegate = PlayStoreUrlHandler()

    init {
        // Registration happens in the constructor, and the activity itself is not kept as a field.
        ActivityObserverRegistry.registerObserver(activity, this)
    }

    override fun onProgressChanged(view: WebView, progress: Int) {
        // A view without an id tag resolves to -1, so its progress is stored under -1.
        stateManager.setProgress(factory.getId(view), progress)
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        val id = factory.getId(view)
        // log does not check isEnabled, so whether this message is kept depends on the logger's
        // deliver.
        webViewLogger.log(
            id,
            "WebView $id receive error $errorCode $description $failingUrl"
        )
        // An error clears the loading flag, but pending actions run only in onPageFinished.
        stateManager.setLoading(id, false)
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        val id = factory.getId(view)
        webViewLogger.log(id, "WebView $id load page started")
        stateManager.setLoading(id, true)
    }

    override fun onPageFinished(view: WebView, url: String) {
        val id = factory.getId(view)
        webViewLogger.log(id, "WebView $id load page finished")
        stateManager.setLoading(id, false)
        // Loading is cleared first, so an evaluate call made while these actions run goes straight
        // to the view instead of back into the queue.
        stateManager.runPendingActions(view)
        CookieHelper.flushCookies()
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return webViewDelegate.shouldOverrideUrlLoading(view, url)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        delegate.onActivityCreated(activity, savedInstanceState)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Every registered web view is destroyed, and the factory's map is emptied.
        factory.destroyAll()
    }

    override fun onActivityPaused(activity: Activity) {
        factory.getAll().forEach { stateManager.pauseWebView(it) }
    }

    override fun onActivityResumed(activity: Activity) {
        factory.getAll().forEach { stateManager.resumeWebView(it) }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        delegate.onActivitySaveInstanceState(activity, outState)
    }

    override fun onActivityStarted(activity: Activity) {
        delegate.onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        delegate.onActivityStopped(activity)
    }

    private object WebViewNoOpHandler : java.lang.reflect.InvocationHandler {
        /**
         * Returning nothing for every call works here because all methods of
         * ActivityLifecycleCallbacks return void.
         */
        override fun invoke(proxy: Any?, method: java.lang.reflect.Method?, args: Array<out Any>?) {}
    }
}
