/*
 * Runs a web login in a WebView and returns its outcome to the calling activity. onCreate reads
 * the login params and auth config from the intent, failing at once with INVALID_PARAMETER if
 * either is missing. It then sets up the buttons, title and WebView, installs a WebAuthClient and
 * loads the auth URL in a coroutine. A redirect goes through launchWebAuth to an AuthCodeHandler,
 * and errors go straight to onResult. onResult is the single exit: it writes the result intent and
 * finishes.
 */
package com.ixtefen.sdk.android.login.web.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import auth2.AuthCodeHandler
import com.ixtefen.sdk.android.webview.InternalWebView
import app.callback.DebugHelper
import app.callback.Result2 as SdkResult
import databinding.LoginWebAuthBinding
import app.device.CookieHelper
import msdk.ErrorCodes
import msdk.MsdkError
import app.net.helpers.WebViewUtils
import app.net.helpers.openUrl
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.unwrap
import oauth.redirect.AuthUrl
import weblogin.WebLoginParams

internal open class LoginWebAuthActivity : AppCompatActivity() {
    /**
     * Only assigned after both extras pass validation, so the early-return paths in onCreate must
     * not touch it.
     */
    private lateinit var binding: LoginWebAuthBinding
    private var authConfig: AuthUrl? = null
    /**
     * A new handler is built for each redirect, using the activity's lifecycleScope. Whatever
     * result it reports goes to onResult, which ends the activity.
     */
    private fun launchWebAuth(authorizeURL: String, requestCode: Int) {
        val handler = AuthCodeHandler(lifecycleScope)
        handler.handleAuthorizeUrl(authorizeURL, requestCode) { result: SdkResult<*> -> this@LoginWebAuthActivity.onResult(result) }
    }

    /**
     * Only WebLoginParams carry a title. Any other unwrapped type gives null, which makes onCreate
     * hide the action bar.
     */
    private fun resolveTitle(
        loginParams: LoginParams
    ): String? {
        return when (val params = loginParams.unwrap()) {
            is WebLoginParams -> {
                params.name
            }

            else -> null
        }
    }

    /**
     * Open so subclasses can supply another client. The default passes the config and callback
     * through unchanged.
     */
    protected open fun createWebAuthClient(
        webAuthConfig: AuthUrl,
        callback: WebAuthClient.Callback
    ): WebAuthClient {
        return WebAuthClient(
            webAuthConfig,
            callback
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On Android 13 and later the typed getter is used. Older versions use the deprecated
        // getter with a safe cast, so an extra of the wrong type becomes null and is treated as
        // missing.
        val loginParams = if (DebugHelper.AndroidVersion.isAndroid13OrLater) {
            intent.getParcelableExtra("EXTRA_LOGIN_PARAMS_KEY", LoginParams::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("EXTRA_LOGIN_PARAMS_KEY") as? LoginParams
        }
        val authConfig = if (DebugHelper.AndroidVersion.isAndroid13OrLater) {
            intent.getParcelableExtra("EXTRA_AUTH_CONFIG_KEY", AuthUrl::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("EXTRA_AUTH_CONFIG_KEY") as? AuthUrl
        }
        // Returns before the layout is inflated. onResult has already finished the activity with
        // RESULT_CANCELED.
        if (loginParams == null) {
            onResult(SdkResult.Failure(ErrorCodes.INVALID_PARAMETER))
            return
        }
        if (authConfig == null) {
            onResult(SdkResult.Failure(ErrorCodes.INVALID_PARAMETER))
            return
        }
        this.authConfig = authConfig
        // The platform type is used as the request code for every later redirect.
        val requestCode = loginParams.platformType

        this.binding = LoginWebAuthBinding.inflate(this.layoutInflater)
        this.setContentView(this.binding.root)

        // The back button is hidden unless the extra is true. A click goes through the dispatcher,
        // so any registered back callbacks run before the default finish.
        this.binding.tvBack.visibility = if (intent.getBooleanExtra("EXTRA_ENABLE_BACK_BUTTON", false)) View.VISIBLE else View.GONE
        binding.tvBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        binding.tvClose.visibility = if (!intent.getBooleanExtra("EXTRA_ENABLE_CLOSE_BUTTON", false)) View.GONE else View.VISIBLE
        // finish without setResult leaves the caller with the default RESULT_CANCELED and no data.
        binding.tvClose.setOnClickListener { this@LoginWebAuthActivity.finish() }

        val title = resolveTitle(
            loginParams
        )
        if (title.isNullOrEmpty()) {
            this.supportActionBar?.hide()
        } else {
            this.title = title
        }

        val view: InternalWebView = this.binding.webView
        // Passing true also deletes disk cache files. Cookies are cleared as well, before any page
        // loads.
        view.clearCache(true)
        CookieHelper.clearCookies()
        view.setBackHandlerEnabled(true)
        // Downloads leave the WebView: only the URL is used, opened in a new task, and the other
        // arguments are ignored.
        view.setDownloadListener { url: String, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long ->
            this@LoginWebAuthActivity.openUrl(url, Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        view.settings.builtInZoomControls = true
        // A redirect starts code handling with the captured requestCode. A client error ends the
        // activity as a failure.
        view.webViewClient = createWebAuthClient(
            webAuthConfig = authConfig,
            callback = object : WebAuthClient.Callback {
                override fun onRedirect(url: String) {
                    this@LoginWebAuthActivity.launchWebAuth(url, requestCode)
                }
                override fun onError(error: MsdkError) {
                    this@LoginWebAuthActivity.onResult(SdkResult.Failure(error))
                }
            }
        )
        // Only a failed load ends the activity here; success comes back through the web client callback
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            // Main.immediate starts the body at once when already on the main thread, so building
            // the URL begins inside onCreate until its first suspension.
            val url = authConfig.buildAuthUrl(loginParams)
            val result = WebViewUtils.loadResolvedUrl(view, url)
            if (result is SdkResult.Failure) {
                this@LoginWebAuthActivity.onResult(result)
            }
        }
    }

    internal companion object

    protected fun onResult(
        result: SdkResult<*>
    ) {
        val intent = Intent()
        when (result) {
            is SdkResult.Success -> {
                // The success payload must be non-null and Serializable, otherwise the cast
                // throws.
                intent.putExtra("RESULT_TOKEN_KEY", result.data as Serializable)
            }

            is SdkResult.Failure -> {
                intent.putExtra("RESULT_ERROR", result.error)
            }
        }
        // Failure maps to RESULT_CANCELED and anything else to RESULT_OK. The result is set before
        // finish so the caller receives it.
        this.setResult(
            if (result is SdkResult.Failure) {
                Activity.RESULT_CANCELED
            } else {
                Activity.RESULT_OK
            },
            intent
        )
        this.finish()
    }
}
