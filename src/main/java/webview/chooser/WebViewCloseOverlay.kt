/*
 * Shows an error overlay in place of the WebView when back is pressed. The overlay offers Close
 * and Retry buttons and closes itself after a countdown. goBack inflates the overlay once, hides
 * the WebView, adds the overlay to the WebView's parent and starts a fresh CloseCountdown. Close,
 * Retry and the end of the countdown all remove the overlay through hide, and only Retry makes the
 * WebView visible again. While the overlay is attached, consumeBack returns true.
 */
package webview.chooser

import android.app.Activity
import android.content.res.Configuration
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import app.net.helpers.ViewRemover
import app.net.helpers.getDisplaySize
import app.webview.binding.ErrorOverlayBinding
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.webview.BaseWebViewDialog
import com.ixtefen.sdk.android.webview.InternalWebView
import java.util.concurrent.TimeUnit
import android.os.Handler
import android.os.Looper
import app.callback.SdkCore
import util.DimensionConverter
import kotlin.math.max
import kotlin.math.min

class WebViewCloseOverlay(
    private val activity: Activity,
    private val webView: InternalWebView
) : BaseWebViewDialog.DialogHandler {
    private var countdown: CloseCountdown? = null
    private lateinit var binding: ErrorOverlayBinding

    private fun onCloseClicked(view: View) {
        webView.notifyDismiss()
        hide()
    }

    private fun onRetryClicked(view: View) {
        webView.visibility = View.VISIBLE
        webView.reload()
        hide()
    }

    private fun onCountdownFinished() {
        hide()
        webView.notifyDismiss()
    }

    /**
     * Returns true only after inflation and while the overlay root has a parent, so back presses
     * are consumed only while the overlay is on screen.
     */
    override fun consumeBack(): Boolean = ::binding.isInitialized && binding.root.parent != null

    override fun goBack() {
        // Without a ViewGroup parent there is nowhere to place the overlay, so nothing happens.
        val parent = webView.parent as? ViewGroup ?: return
        ensureView()
        // The check stops a repeated back press from adding the same root twice, which
        // ViewGroup.addView rejects for a view that already has a parent.
        if (binding.root.parent == null) {
            webView.visibility = View.GONE
            parent.addView(binding.root)
        }
        // Any running countdown is cancelled, so each back press restarts the count from 5
        // seconds.
        countdown?.cancel()
        countdown = CloseCountdown(binding.btnClose, webView) { onCountdownFinished() }.also {
            it.schedule()
        }
    }

    private fun ensureView() {
        // Inflation happens once, and later calls reuse the same binding and listeners.
        if (::binding.isInitialized) return
        binding = ErrorOverlayBinding.inflate(
            LayoutInflater.from(webView.context),
            null,
            false
        )

        binding.btnClose.setOnClickListener(this::onCloseClicked)
        binding.retryButton.setOnClickListener(this::onRetryClicked)
        fun updateDimensionIfLandscape() {
            val isLandscape =
                binding.rootBg.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            val windowWidth = getDisplaySize(activity.windowManager).x
            val width = if (isLandscape) {
                614.dpToPx()
            } else {
                // The portrait width is the window width minus 40dp, kept between 348dp and 500dp.
                // For a 400dp window, max(360, 348) gives 360dp. The size is computed only once,
                // at inflation.
                min(500.dpToPx(), max(windowWidth - 40.dpToPx(), 348.dpToPx()))
            }
            binding.rootBg.updateLayoutParams<FrameLayout.LayoutParams> {
                height = 334.dpToPx()
                this.width = width
            }
        }

        updateDimensionIfLandscape()
    }

    /**
     * Converts dp to pixels using the application's display metrics, then to Int through
     * DimensionConverter.
     */
    private fun Int.dpToPx(): Int = DimensionConverter.toInt(
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            this.toFloat(),
            SdkCore.application.resources.displayMetrics
        )
    )

    /**
     * Does nothing before inflation; otherwise it stops the countdown and detaches the overlay
     * root.
     */
    fun hide() {
        if (!::binding.isInitialized) return
        countdown?.cancel()
        ViewRemover.remove(binding.root)
    }

    /**
     * Ticks once a second on the main looper and shows the seconds left on the close button. The
     * text goes 5s, then 4s and so on down to 0s. The sixth tick, about 6 seconds after schedule,
     * calls onFinish.
     */
    private class CloseCountdown(
        private val textView: TextView,
        private val webView: InternalWebView,
        private val onFinish: () -> Unit
    ) : Runnable {
        private val label: String = SdkCore.application.getText(R.string.close_button_text).toString()
        private val handler = Handler(Looper.getMainLooper())
        private var secondsLeft = 5
        private var finished = false
        private var detachListener: View.OnAttachStateChangeListener? = null

        init {
            updateText()
            // A WebView that is already off its window gets a cancelled countdown, so schedule
            // posts a tick that returns at once.
            if (!webView.isAttachedToWindow) {
                cancel()
            } else {
                webView.addOnAttachStateChangeListener(
                    object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(view: View) = Unit

                        // Detaching ends the countdown, so onFinish never fires for a WebView that
                        // has left its window.
                        override fun onViewDetachedFromWindow(view: View) {
                            webView.removeOnAttachStateChangeListener(this)
                            cancel()
                        }
                    }.also { detachListener = it }
                )
            }
        }

        private fun updateText() {
            textView.text = "$label (${secondsLeft}s)"
        }

        fun cancel() {
            finished = true
            // A null token removes every pending tick, while finished makes any tick still
            // delivered return at once.
            handler.removeCallbacksAndMessages(null)
            detachListener?.let { webView.removeOnAttachStateChangeListener(it) }
            detachListener = null
        }

        fun schedule() {
            handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1))
        }

        override fun run() {
            if (finished) return
            if (secondsLeft <= 0) {
                onFinish()
                finished = true
                handler.removeCallbacksAndMessages(null)
                return
            }
            secondsLeft--
            updateText()

            handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1))
        }
    }
}
