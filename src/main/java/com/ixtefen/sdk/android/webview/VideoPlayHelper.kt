/*
 * Moves a page's fullscreen video view into a container and back, and notices when playback ends
 * so that fullscreen can be left. onShowFullscreen stores the view and callback, adds the view and
 * hooks the end of playback. It then applies the system-bar change, and onHideFullscreen undoes
 * each of these steps. The end of playback, the WebViewVideoPlayHandler JS bridge and the
 * activity's destroy watcher all lead to onHideFullscreen.
 */
package com.ixtefen.sdk.android.webview

import activity.DestroyNotifier
import activity.DestroyRegistration
import android.app.Activity
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.VideoView
import app.lifecycle.getLifecycleScope
import app.net.helpers.DestroyWatcher
import app.result.SystemBarsController
import app.webview.BaseWebView
import app.webview.VideoListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class VideoPlayHelper(
    private val activity: Activity,
    private val webView: BaseWebView,
) : WebViewChromeClient.FullscreenListener, CoroutineScope {

    private val scope = activity.getLifecycleScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private var listener: VideoListener? = null
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var customViewContainer: ViewGroup? = null
    private val fullscreenCallback = FullscreenCallback()
    private var lifecycleCallback: DestroyRegistration? = null

    init {
        webView.addJavascriptInterface(JsBridge(), "WebViewVideoPlayHandler")
        // Only an Activity that is a DestroyNotifier gets a destroy watch. When fired, it hides
        // fullscreen; it is set active on show and inactive on hide.
        lifecycleCallback = (activity as? DestroyNotifier)
            ?.let { DestroyWatcher.watch(it, false) { onHideFullscreen() } }
    }

    /**
     * lastVideoElement ensures the ended listener is added once per element until it is removed,
     * even across repeated fullscreen entries.
     */
    private fun getPlayCompletedScript(): String {
        // Only the first video element in the document is watched. The handler is also stored on
        // the element so that the removal script can find and detach it.
        return """
        if (typeof window.lastVideoElement === 'undefined') {
            window.lastVideoElement = null;
        }
        var currentVideoElement = document.querySelector('video');
        
        if (currentVideoElement && currentVideoElement !== window.lastVideoElement) {
            window.lastVideoElement = currentVideoElement;
            
            function onPlayVideoCompleted() {
                console.log("Video ended event triggered");
            
                // Must match Javascript interface name and method
                WebViewVideoPlayHandler.onPlayVideoCompleted(); 
            }
            
            currentVideoElement.addEventListener('ended', onPlayVideoCompleted);
            
            // Store the handler function for later removal
            currentVideoElement.onPlayVideoCompleted = onPlayVideoCompleted;
            
            console.log("Add video ended listener");
        }
    """
    }

    private fun getRemoveListenerScript(): String {
        // Resetting lastVideoElement lets the next fullscreen entry add the listener again to the
        // same element.
        return """
        var currentVideoElement = document.querySelector('video');
        
        if (currentVideoElement && currentVideoElement.onPlayVideoCompleted) {
            currentVideoElement.removeEventListener('ended', currentVideoElement.onPlayVideoCompleted);
            
            // Clean up the stored reference
            delete currentVideoElement.onPlayVideoCompleted;
            window.lastVideoElement = null;
            
            console.log("Remove video ended listener");
        }
    """
    }

    /**
     * Changes the system bars through SystemBarsController, then tells the VideoListener, if one
     * is set, that they were applied or restored.
     */
    private inner class FullscreenCallback : SystemBarsController(activity) {

        override fun apply() {
            super.apply()
            listener?.onApplied()
        }

        override fun restore() {
            super.restore()
            listener?.onRestored()
        }
    }

    private inner class CompletionListener : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: MediaPlayer) {
            onHideFullscreen()
        }
    }

    private inner class JsBridge {
        @JavascriptInterface
        fun onPlayVideoCompleted() {
            // JavascriptInterface methods are called off the main thread, so hiding is posted to
            // Main within the activity's lifecycle scope.
            launch(Dispatchers.Main) { onHideFullscreen() }
        }
    }

    override fun onShowFullscreen(
        view: View,
        callback: WebChromeClient.CustomViewCallback
    ) {
        // A request from a web view that isn't on screen is ignored and leaves no state behind.
        if (!webView.isShown) return

        customView = view
        customViewCallback = callback

        lifecycleCallback?.setActive(true)

        val container = getContainer()
        if (container != null) {
            // -1 is MATCH_PARENT for both sides. With no container the view isn't added, but the
            // stored state and the bars still change.
            container.addView(view, ViewGroup.LayoutParams(-1, -1))
            container.visibility = View.VISIBLE
        }

        // A VideoView focused inside the custom view reports completion natively. Any other
        // FrameLayout gets the injected script, and a view of another type gets no end hook.
        if (view is FrameLayout) {
            val f = view.focusedChild
            if (f is VideoView) {
                f.setOnCompletionListener(CompletionListener())
            } else {
                webView.evaluateJavascript(getPlayCompletedScript(), null)
            }
        }

        fullscreenCallback.apply()
    }

    override fun onHideFullscreen() {
        if (customView != null) {
            getContainer()?.removeView(this@VideoPlayHelper.customView)
            customView = null
        }
        // Runs on every hide, even when nothing was shown; the script does nothing when no
        // listener is stored on the element.
        webView.evaluateJavascript(getRemoveListenerScript(), null)

        customViewCallback
            ?.let {
                // Callbacks from the Chromium implementation are not notified here
                if (!it.javaClass.name.contains(".chromium.")) {
                    it.onCustomViewHidden()
                }
                customViewCallback = null
            }

        fullscreenCallback.restore()
        lifecycleCallback?.setActive(false)
    }

    /**
     * An explicit container wins; otherwise the web view's parent is used, if it is a ViewGroup.
     */
    private fun getContainer(): ViewGroup? =
        customViewContainer ?: webView.parent as? ViewGroup

    fun setListener(listener: VideoListener) {
        this@VideoPlayHelper.listener = listener
    }

    fun setContainer(container: ViewGroup?) {
        customViewContainer = container
    }
}
