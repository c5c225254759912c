/*
 * Hosts a full-screen in-app browser for one URL, with settings passed as a parcelable. launch and
 * start pack the URL and params into intent extras. onCreate reads them back from the saved state
 * or the intent and finishes canceled with an error if either is missing. Otherwise it builds the
 * web view, a bottom or compact navigation bar, the window layout and the system-bar style. Page
 * callbacks keep the back and forward buttons in step with history, links are routed through
 * PlayStoreUrlHandler, and every exit goes through finishWithResult.
 */
package com.ixtefen.sdk.android.webview.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResult
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.callback.DebugHelper.AndroidVersion
import app.callback.Result2
import app.lifecycle.getLifecycleScope
import app.navbar.CompactNavigationBarView
import app.navbar.NavigationBarView
import app.navbar.NavigationBarViews
import app.net.helpers.tryStartActivity
import app.net.helpers.withMessage
import app.result.ActivityResultFinisher
import app.webview.binding.WebViewActivityBinding
import androidx.activity.OnBackPressedCallback as BackPressCallback
import app.webview2.WebViewLauncher as WebViewBridge
import com.ixtefen.sdk.android.webview.model.WebViewFullscreenParams as WebViewParams
import com.ixtefen.sdk.android.webview.InternalWebView
import com.ixtefen.sdk.android.webview.PlayStoreUrlHandler
import com.ixtefen.sdk.android.webview.UrlOverrideCallback
import com.ixtefen.sdk.android.webview.WebViewLoadCallback
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import msdk.ErrorCodes
import msdk.MsdkError
import webview.chooser.FileChooserChromeHandler

open class WebViewActivity : AppCompatActivity(), WebViewLoadCallback, UrlOverrideCallback,
    WebViewBridge.WebViewProvider {
    /**
     * Kept only so onSaveInstanceState can write it back; it stays null when onCreate finishes
     * early.
     */
    private var targetUrl: String? = null
    /**
     * params and binding stay unassigned when onCreate rejects its input, so any code that can
     * still run afterwards must check them, as onSaveInstanceState does for params.
     */
    private lateinit var params: WebViewParams
    private lateinit var binding: WebViewActivityBinding
    private lateinit var navigationBar: NavigationBarViews
    /**
     * Assigned first in onCreate, because the early-exit paths already need it to deliver their
     * result.
     */
    private lateinit var activityCompat: ActivityResultFinisher
    /**
     * No fallback listener is set on it, so a web link that is not a Play Store details link falls
     * through to the callback's default handling.
     */
    private val webViewHandler = PlayStoreUrlHandler()

    companion object {
        private fun refreshNavigation(activity: WebViewActivity) {
            activity.updateNavigationButtons()
        }

        private fun onForwardClick(binding: WebViewActivityBinding, view: View) {
            if (binding.webView.canGoForward()) {
                binding.webView.goForward()
            }
        }

        private fun onReloadClick(binding: WebViewActivityBinding, view: View) {
            binding.webView.reload()
        }

        private fun onOpenExternalClick(binding: WebViewActivityBinding, view: View) {
            val webView = binding.webView
            webView.openExternally(webView.url ?: "")
        }

        private fun onCloseClick(activity: WebViewActivity, @Suppress("unused") unusedView: View) {
            // Closing is not an error, so the caller gets RESULT_OK with no data.
            activity.finishWithResult(Activity.RESULT_OK)
        }

        private fun onBackClick(binding: WebViewActivityBinding, view: View) {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            }
        }

        private fun onBackPressedResult(activity: WebViewActivity, it: BackPressCallback) {
            activity.handleBackPress()
        }

        // These extra keys are the ones onCreate and onSaveInstanceState read, so all three must
        // stay in step.
        private fun createIntent(targetUrl: String, context: Context, params: WebViewParams): Intent {
            val intent = Intent(context, WebViewActivity::class.java).apply {
                putExtra("extra_target_key", targetUrl)
                putExtra("extra_params", params)
            }

            // A context that is not an Activity has no task to start into, and Android requires
            // FLAG_ACTIVITY_NEW_TASK there.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            return intent
        }

        fun launch(
            context: Context,
            targetUrl: String,
            params: WebViewParams = WebViewParams(),
            callback: ActivityResultCallback<ActivityResult>? = null
        ): Boolean {
            val intent = createIntent(targetUrl, context, params)

            // A result callback is used only with an Activity context. With any other context, or
            // with no callback, the activity is started plainly and the callback is dropped.
            if (callback != null && context is Activity) {
                return ActivityResultFinisher.launch(
                    context,
                    intent,
                    callback
                ) is Result2.Success
            }

            return context.tryStartActivity(intent)
        }

        /**
         * The other callers' form of [launch]: the result, if wanted, comes to a lambda.
         */
        fun start(
            context: Context,
            url: String,
            params: WebViewParams = WebViewParams(),
            callback: ((ActivityResult) -> Unit)? = null
        ): Boolean = launch(context, url, params, callback?.let { ActivityResultCallback(it) })

        /**
         * The error a canceled result carries under "extra_error", if any.
         */
        fun getError(result: ActivityResult): MsdkError? =
            result.data?.getSerializableExtra("extra_error") as? MsdkError
    }

    /**
     * Data is attached only when there is an error. For example, finishWithResult(RESULT_CANCELED,
     * err) gives an intent with "extra_error" that getError reads, while a plain RESULT_OK carries
     * null data.
     */
    private fun finishWithResult(resultCode: Int, error: MsdkError? = null) {
        val intent = error?.let { Intent().putExtra("extra_error", error) }
        activityCompat.finishWithResult(ActivityResult(resultCode, intent))
    }

    /**
     * Needs navigationBar to be assigned already. The closing updateNavigationButtons sets the
     * arrows' starting state before any page loads.
     */
    private fun setupNavigationBar(binding: WebViewActivityBinding) {
        navigationBar.let {
            it.closeButton.setOnClickListener { view -> onCloseClick(this, view) }
            it.backButton.setOnClickListener { view -> onBackClick(binding, view) }
            it.forwardButton.setOnClickListener { view -> onForwardClick(binding, view) }
            it.refreshButton.setOnClickListener { view -> onReloadClick(binding, view) }
            it.browserButton.setOnClickListener { view -> onOpenExternalClick(binding, view) }
        }

        updateNavigationButtons()
    }

    /**
     * Called on page finish, at full progress and after load errors, since history can change at
     * each of these.
     */
    private fun updateNavigationButtons() {
        navigationBar.backButton.isEnabled = binding.webView.canGoBack()
        navigationBar.forwardButton.isEnabled = binding.webView.canGoForward()
    }

    private fun applyWindowLayout() {
        val webView = binding.webView
        // There are three layouts: a bottom bar over the page, a bottom bar below the page, or a
        // compact bar beside the page.
        if (params.isBottomNavigationBar) {
            if (params.overlayControlBar) {
                // Overlay mode leaves the web view's layout rules untouched, so the bar sits on
                // top of the content with the overlay color.
                navigationBar.navigationBar.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.navigation_bar_overlay
                    )
                )
            } else {
                // The params are changed in place and then set back, so the web view is laid out
                // again with the new rule.
                val webViewParams = webView.layoutParams as? RelativeLayout.LayoutParams
                webViewParams?.addRule(RelativeLayout.ABOVE, R.id.navigation_bar)

                webView.layoutParams = webViewParams

                navigationBar.navigationBar.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.navigation_bar_non_overlay
                    )
                )
            }
        } else {
            val webViewParams = webView.layoutParams as? RelativeLayout.LayoutParams
            webViewParams?.addRule(RelativeLayout.START_OF, R.id.navigation_bar)

            webView.layoutParams = webViewParams

            navigationBar.navigationBar.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.navigation_bar_non_overlay
                )
            )

            // Only the compact bar in landscape pads the root for cutouts and side bars; in
            // portrait no insets listener is installed.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ViewCompat.setOnApplyWindowInsetsListener(binding.root, this::applyInsetsPadding)
                ViewCompat.requestApplyInsets(binding.root)
            }
        }
        navigationBar.browserButton.visibility = if (!params.hideOpenInBrowser) View.VISIBLE else View.GONE
    }

    private fun applyInsetsPadding(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Each side takes the widest of the system bars, display cutout and keyboard insets. For
        // example, left insets of 0, 80 and 0 give a left padding of 80. Top and bottom padding
        // are kept, and the same insets are returned.
        val insetsNavBar = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val insetsDisplayCutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
        val insetsIme = insets.getInsets(WindowInsetsCompat.Type.ime())

        val marginLeft =
            max(
                insetsNavBar.left,
                max(insetsDisplayCutout.left, insetsIme.left)
            )
        val marginRight =
            max(
                insetsNavBar.right,
                max(insetsDisplayCutout.right, insetsIme.right)
            )

        v.setPadding(marginLeft, v.paddingTop, marginRight, v.paddingBottom)
        return insets
    }

    private fun applySystemBarStyle() {
        val controller: WindowInsetsControllerCompat = WindowCompat.getInsetsController(window, window.decorView)

        // Light status-bar icons are requested whatever the params say; only hiding depends on
        // systemBarConfig.
        controller.isAppearanceLightStatusBars = false

        if (params.systemBarConfig.hideStatusBar) {
            controller.hide(WindowInsetsCompat.Type.statusBars())
        }

        if (params.systemBarConfig.hideNavigationBar) {
            controller.hide(WindowInsetsCompat.Type.navigationBars())
        }
    }

    /**
     * Back walks the page history first and closes with RESULT_OK only when there is nothing left
     * to go back to.
     */
    private fun handleBackPress() {
        val webView = binding.webView
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            finishWithResult(Activity.RESULT_OK)
        }
    }

    override fun getWebView(): InternalWebView = binding.webView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activityCompat = ActivityResultFinisher(this)

        val target: String?
        val config: WebViewParams?

        if (savedInstanceState != null) {
            // On recreation, the values written by onSaveInstanceState are read instead of the
            // launch intent.
            target = savedInstanceState.getString("extra_target_key")
            config =
                if (AndroidVersion.isAndroid13OrLater) {
                    savedInstanceState.getParcelable(
                        "extra_params",
                        WebViewParams::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    savedInstanceState.getParcelable<Parcelable>("extra_params") as? WebViewParams
                }
        } else {
            target = intent.getStringExtra("extra_target_key")
            config =
                if (AndroidVersion.isAndroid13OrLater) {
                    intent.getParcelableExtra(
                        "extra_params",
                        WebViewParams::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra<Parcelable>("extra_params") as? WebViewParams
                }
        }

        // Either missing value ends the activity before any view exists, with RESULT_CANCELED and
        // an INVALID_PARAMETER error that getError can read.
        if (target.isNullOrEmpty()) {
            finishWithResult(
                Activity.RESULT_CANCELED,
                withMessage(
                    ErrorCodes.INVALID_PARAMETER,
                    "The target URL cannot be null or empty"
                )
            )
            return
        }

        if (config == null) {
            finishWithResult(
                Activity.RESULT_CANCELED,
                withMessage(
                    ErrorCodes.INVALID_PARAMETER,
                    "The config cannot be null"
                )
            )
            return
        }

        targetUrl = target
        params = config

        binding = WebViewActivityBinding.inflate(layoutInflater)

        // This choice must match the branch applyWindowLayout takes later, since both read
        // isBottomNavigationBar.
        navigationBar = if (config.isBottomNavigationBar) {
            NavigationBarView(this, binding.root)
        } else {
            CompactNavigationBarView(this, binding.root)
        }

        setContentView(binding.root)

        setupNavigationBar(binding)

        binding.webView.apply {
            // Settings and callbacks are in place before loadUrl, so the first load already uses
            // them.
            config.applyTo(this)

            setInteractionCallback(FileChooserChromeHandler(this@WebViewActivity))

            setLoadCallback(this@WebViewActivity)

            // A page's msdkWebView.close() closes the browser.
            setDismissCallback { finishWithResult(Activity.RESULT_OK) }

            loadUrl(target)
        }

        // Replaces the default back behavior with handleBackPress for as long as this activity
        // lives.
        onBackPressedDispatcher.addCallback(this) { onBackPressedResult(this@WebViewActivity, this) }

        // Runs after setContentView and setupNavigationBar because it changes the inflated views'
        // layout params.
        applyWindowLayout()

        applySystemBarStyle()
    }

    override fun onProgressChanged(webView: WebView, newProgress: Int) {
        if (newProgress == 100) {
            updateNavigationButtons()
        }
    }

    override fun onPageFinished(webView: WebView, url: String) {
        updateNavigationButtons()

        // When autoplay is off, pauseVideo runs after every finished page, not only the first.
        if (!params.autoPlayMedia) {
            binding.webView.pauseVideo()
        }
    }

    override fun onReceivedError(
        webView: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        // Main.immediate runs the refresh at once when already on the main thread, and dispatches
        // it there otherwise.
        val mainDispatcher = Dispatchers.Main.immediate
        getLifecycleScope(this).launch(mainDispatcher) { refreshNavigation(this@WebViewActivity) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Each value is written only when set, because after an early finish in onCreate it was
        // never assigned.
        targetUrl?.let {
            outState.putString("extra_target_key", it)
        }

        if (::params.isInitialized) {
            outState.putParcelable("extra_params", params)
        }
    }

    /**
     * Every link decision goes to PlayStoreUrlHandler, and its answer is returned unchanged.
     */
    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        return webViewHandler.shouldOverrideUrlLoading(webView, url)
    }
}
