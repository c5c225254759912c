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
import androidx.activity.result.b_2
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.callback.AndroidVersion
import app.callback.OperationResult
import app.lifecycle.getLifecycleScope
import app.navbar.CompactNavigationBarView
import app.navbar.NavigationBarView
import app.navbar.NavigationBarViews
import app.net.helpers.addOnBackPressedCallback
import app.net.helpers.tryStartActivity
import app.net.helpers.withMessage
import app.result.ActivityResultFinisher
import app.webview.binding.WebViewActivityBinding
import app.webview.params.WebViewParams
import backpress.BackPressCallback
import bridge.WebViewBridge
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
    private var targetUrl: String? = null
    private lateinit var params: WebViewParams
    private lateinit var binding: WebViewActivityBinding
    private lateinit var navigationBar: NavigationBarViews
    private lateinit var activityCompat: ActivityResultFinisher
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

        private fun createIntent(targetUrl: String, context: Context, params: WebViewParams): Intent {
            val intent = Intent(context, WebViewActivity::class.java).apply {
                putExtra("extra_target_key", targetUrl)
                putExtra("extra_params", params)
            }

            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            return intent
        }

        fun launch(
            context: Context,
            targetUrl: String,
            params: WebViewParams = WebViewParams(),
            callback: b_2? = null
        ): Boolean {
            val intent = createIntent(targetUrl, context, params)

            if (callback != null && context is Activity) {
                return ActivityResultFinisher.startForResult(
                    context,
                    intent,
                    callback
                ) is OperationResult.Success
            }

            return tryStartActivity(context, intent)
        }
    }

    private fun finishWithResult(resultCode: Int, error: MsdkError? = null) {
        val intent = error?.let { Intent().putExtra("extra_error", error) }
        activityCompat.finishWithResult(ActivityResult(resultCode, intent))
    }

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

    private fun updateNavigationButtons() {
        navigationBar.backButton.isEnabled = binding.webView.canGoBack()
        navigationBar.forwardButton.isEnabled = binding.webView.canGoForward()
    }

    private fun applyWindowLayout() {
        val webView = binding.webView
        if (params.isBottomNavigationBar) {
            if (params.isOverlayNavigationBar) {
                navigationBar.navigationBar.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.navigation_bar_overlay
                    )
                )
            } else {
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

            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ViewCompat.setOnApplyWindowInsetsListener(binding.root, this::applyInsetsPadding)
                ViewCompat.j0(binding.root)
            }
        }
        navigationBar.browserButton.visibility = if (params.showBrowserButton) View.VISIBLE else View.GONE
    }

    private fun applyInsetsPadding(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val insetsNavBar = insets.getInsets(WindowInsetsCompat.Type.g())
        val insetsDisplayCutout = insets.getInsets(WindowInsetsCompat.Type.a())
        val insetsIme = insets.getInsets(WindowInsetsCompat.Type.h())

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

        controller.d(params.systemBarStyle.appearance.isLight)

        if (params.systemBarStyle.hideStatusBars) {
            controller.a(WindowInsetsCompat.Type.f())
        }

        if (params.systemBarStyle.hideNavigationBars) {
            controller.a(WindowInsetsCompat.Type.e())
        }
    }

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
            target = savedInstanceState.getString("extra_target_key")
            config =
                if (AndroidVersion.Current.isAndroid13OrLater()) {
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
                if (AndroidVersion.Current.isAndroid13OrLater()) {
                    intent.getParcelableExtra(
                        "extra_params",
                        WebViewParams::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra<Parcelable>("extra_params") as? WebViewParams
                }
        }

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

        navigationBar = if (config.isBottomNavigationBar) {
            NavigationBarView(this, binding.root)
        } else {
            CompactNavigationBarView(this, binding.root)
        }

        setContentView(binding.root)

        setupNavigationBar(binding)

        binding.webView.apply {
            config.applyTo(this)

            setInteractionCallback(FileChooserChromeHandler(this@WebViewActivity))

            setLoadCallback(this@WebViewActivity)

            loadUrl(target)
        }

        addOnBackPressedCallback(this) { onBackPressedResult(this, it) }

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

        if (!params.allowAutoPlay) {
            binding.webView.pauseVideo()
        }
    }

    override fun onReceivedError(
        webView: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        val mainDispatcher = Dispatchers.Main.immediate
        getLifecycleScope(this).launch(mainDispatcher) { refreshNavigation(this@WebViewActivity) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        targetUrl?.let {
            outState.putString("extra_target_key", it)
        }

        if (::params.isInitialized) {
            outState.putParcelable("extra_params", params)
        }
    }

    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        return webViewHandler.shouldOverrideUrlLoading(webView, url)
    }
}
