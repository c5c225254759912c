/*
 * Lets a WebView's HTML5 video go fullscreen by hosting the custom view that WebChromeClient hands
 * over, then removing it again. onShowCustomView stores the view and callback, adds the view to
 * the container, arms the back-press callback, hooks video completion and enters FullscreenMode.
 * onHideCustomView undoes these steps and guards each one, so it tolerates running without a prior
 * show. Completion is caught either by a native VideoView listener, which hides the view, or by an
 * injected JavaScript ended listener that calls back through VideoPlayHandler to notify
 * OnPlayVideoListener.
 */
package com.ixtefen.sdk.android.webview

import android.app.Activity
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient.CustomViewCallback
import android.widget.FrameLayout
import android.widget.VideoView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import app.webview.BaseWebView as WebViewCore
import com.ixtefen.sdk.android.exts.onBackPressed
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * @param activity - The Activity instance that hosts the WebView
 * @param webView - The WebViewCore instance that will display web content
 *
 */
class VideoPlayController(
    private val activity: Activity,
    private val webView: WebViewCore
) : InternalWebChromeClient.OnCustomViewListener, CoroutineScope by activity.getLifecycleScope() {

    companion object {
        private const val JS_HANDLER_NAME = "WebViewVideoPlayHandler"
        private const val FUNCTION_ON_PLAY_VIDEO_COMPLETED = "onPlayVideoCompleted"
    }

    private var onPlayVideoListener: OnPlayVideoListener? = null
    /**
     * Non-null only while a custom view is on screen; hide uses it to know what to remove from the
     * container.
     */
    private var fullScreenView: View? = null
    private var customViewCallback: CustomViewCallback? = null
    private val fullscreenMode = FullscreenMode()
    private var webViewContainer: ViewGroup? = null
    private var onBackPressedCallback: OnBackPressedCallback? = null

    init {
        webView.addJavascriptInterface(VideoPlayHandler(), JS_HANDLER_NAME)
        // Created with false and enabled only between show and hide, so back presses reach it only
        // during fullscreen, where it hides the video. It stays null when the activity is not a
        // ComponentActivity.
        onBackPressedCallback = (activity as? ComponentActivity)?.onBackPressed(false) {
            onHideCustomView()
        }
    }

    fun setWebViewContainer(container: ViewGroup?) {
        webViewContainer = container
    }

    fun setOnPlayVideoListener(listener: OnPlayVideoListener) {
        onPlayVideoListener = listener
    }

    /**
     * A container passed to setWebViewContainer wins; otherwise the WebView's own parent hosts the
     * fullscreen view.
     */
    private fun getWebViewContainer(): ViewGroup? = webViewContainer ?: webView.parent as? ViewGroup

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // When the WebView is not shown, the request is dropped without storing the callback, so
        // no later hide answers it.
        if (webView.isShown.not()) {
            return
        }

        fullScreenView = view
        customViewCallback = callback

        onBackPressedCallback?.isEnabled = true

        getWebViewContainer()?.apply {
            // -1 is MATCH_PARENT in both dimensions, so the video covers the whole container.
            addView(view, ViewGroup.LayoutParams(-1, -1))
            visibility = View.VISIBLE
        }

        // Only a FrameLayout is inspected. A focused VideoView gets a native listener that hides
        // the view on completion; anything else gets the JavaScript ended listener, which only
        // notifies OnPlayVideoListener and leaves hiding to it.
        if (view is FrameLayout) {
            val focusedChild = view.focusedChild
            if (focusedChild is VideoView) {
                focusedChild.setOnCompletionListener(VideoViewListener())
            } else {
                webView.evaluateJavascript(addPlayVideoCompletedListener(), null)
            }
        }

        fullscreenMode.enter()
    }

    override fun onHideCustomView() {
        fullScreenView?.let {
            getWebViewContainer()?.removeView(it)
            fullScreenView = null
        }

        // Runs on every hide; the script does nothing unless a handler was stored on the first
        // video element.
        webView.evaluateJavascript(removePlayVideoCompletedListener(), null)

        customViewCallback?.let {
            // onCustomViewHidden is called only for callbacks whose class name lacks .chromium.;
            // in both cases the reference is cleared.
            if (!it.javaClass.name.contains(".chromium.")) {
                it.onCustomViewHidden()
            }
            customViewCallback = null
        }

        fullscreenMode.exit()

        onBackPressedCallback?.isEnabled = false
    }

    private fun addPlayVideoCompletedListener(): String {
        // Tracking window.lastVideoElement attaches the ended listener at most once per element until removed,
        // and only to the first video on the page. The handler is stored on the element so the
        // removal script can find it.
        return """
        if (typeof window.lastVideoElement === 'undefined') {
            window.lastVideoElement = null;
        }
        var currentVideoElement = document.querySelector('video');
        
        if (currentVideoElement && currentVideoElement !== window.lastVideoElement) {
            window.lastVideoElement = currentVideoElement;
            
            function ${FUNCTION_ON_PLAY_VIDEO_COMPLETED}() {
                console.log("Video ended event triggered");
            
                // Must match Javascript interface name and method
                $JS_HANDLER_NAME.$FUNCTION_ON_PLAY_VIDEO_COMPLETED(); 
            }
            
            currentVideoElement.addEventListener('ended', ${FUNCTION_ON_PLAY_VIDEO_COMPLETED});
            
            // Store the handler function for later removal
            currentVideoElement.${FUNCTION_ON_PLAY_VIDEO_COMPLETED} = ${FUNCTION_ON_PLAY_VIDEO_COMPLETED};
            
            console.log("Add video ended listener");
        }
    """
    }

    /**
     * Resetting window.lastVideoElement lets the add script attach again to the same element on
     * the next show.
     */
    private fun removePlayVideoCompletedListener(): String {
        return """
        var currentVideoElement = document.querySelector('video');
        
        if (currentVideoElement && currentVideoElement.${FUNCTION_ON_PLAY_VIDEO_COMPLETED}) {
            currentVideoElement.removeEventListener('ended', currentVideoElement.${FUNCTION_ON_PLAY_VIDEO_COMPLETED});
            
            // Clean up the stored reference
            delete currentVideoElement.${FUNCTION_ON_PLAY_VIDEO_COMPLETED};
            window.lastVideoElement = null;
            
            console.log("Remove video ended listener");
        }
    """
    }

    internal inner class VideoPlayHandler {
        @JavascriptInterface
        fun onPlayVideoCompleted() {
            launch(Dispatchers.Main) {
                onPlayVideoListener?.videoPlayCompleted(this@VideoPlayController)
            }
        }
    }

    private inner class VideoViewListener : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: MediaPlayer) {
            onHideCustomView()
        }
    }

    /**
     * Saves window flags, system UI visibility and action bar state on enter and restores them on
     * exit. isFullScreen lets exit run at most once per enter, so repeated hides do not reapply
     * the saved values.
     */
    private inner class FullscreenMode {
        private var isFullScreen = false
        private var originalActionBarShowing = false
        private var originalWindowFlags: Int = 0
        private var originalSystemUiVisibility: Int = 0

        @Suppress("DEPRECATION")
        fun enter() {
            isFullScreen = true

            val window = activity.window

            window.attributes.run {
                // Saved before OR-ing, so exit restores the exact earlier flags rather than only
                // clearing the two it added.
                originalWindowFlags = flags

                flags = flags or
                        WindowManager.LayoutParams.FLAG_FULLSCREEN or
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON

                // Assigning the attributes back is what applies the changed flags to the window.
                window.attributes = this
            }

            originalSystemUiVisibility = window.decorView.systemUiVisibility
            // Hide status bar
            // Keep screen still show immersive mode after user use other app and then come back
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )

            // Hide ActionBar
            (activity as? AppCompatActivity)?.supportActionBar?.let {
                // Recorded before hiding, so exit shows the bar again only if it was visible when
                // fullscreen began.
                originalActionBarShowing = it.isShowing
                it.hide()
            }

            onPlayVideoListener?.onEnterFullscreen()
        }

        @Suppress("DEPRECATION")
        fun exit() {
            if (!isFullScreen) return
            isFullScreen = false

            val window = activity.window
            window.attributes.run {
                flags = originalWindowFlags
                window.attributes = this
            }

            window.decorView.systemUiVisibility = originalSystemUiVisibility

            // Show ActionBar only if it was showing originally
            (activity as? AppCompatActivity)?.supportActionBar?.let {
                if (originalActionBarShowing) {
                    it.show()
                }
            }

            onPlayVideoListener?.onExitFullscreen()
        }
    }
}
