/*
 * Runs a Twitter OAuth 1.0a web login from a fragment. It first fetches a request token and opens
 * the authorize page in a Custom Tab. It then waits for the browser to send the callback deep link
 * back to the host activity as a new intent, and trades the verifier for an access token. The
 * companion's show attaches the fragment with the auth config and a result callback.
 * restoreCallback re-links a callback to the fragment after the activity is recreated, because the
 * callback is kept only in memory and not saved. Each outcome reaches the callback as an
 * ActivityResult: RESULT_OK with user and token extras, or RESULT_FIRST_USER with an "auth_error"
 * exception.
 */
package com.twitter.sdk.android.core.identity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.util.Consumer
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ixtefen.sdk.android.exts.showFragment
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.webview.CustomTabsHelper
import com.ixtefen.sdk.android.widget.LoadingDialog
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterAuthException
import com.twitter.sdk.android.core.TwitterAuthToken
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.internal.TwitterApi
import com.twitter.sdk.android.core.internal.network.UrlUtils
import com.twitter.sdk.android.core.internal.oauth.CustomOAuth1aService
import com.twitter.sdk.android.core.internal.oauth.OAuthResponse
import java.net.URI

class TwitterWebLoginFragment : Fragment() {

    private var authConfig: TwitterAuthConfig? = null
    /**
     * Held only in memory, so after recreation it stays null until restoreCallback sets it, and
     * any result produced before then is dropped.
     */
    private var callback: ActivityResultCallback<ActivityResult>? = null
    private var requestToken: TwitterAuthToken? = null
    private var oauthService: CustomOAuth1aService? = null
    /**
     * True while the Custom Tab is expected to be showing. onResume reads a true value as the user
     * returning without finishing login. The new-intent listener clears it first so that a
     * deep-link return is not also reported as a cancel.
     */
    private var isCustomTabsOpened: Boolean = false
    private var onNewIntentListener: Consumer<Intent>? = null

    private lateinit var loadingDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the host is not a ComponentActivity, onCreate stops here, leaving authConfig null, so
        // no login starts.
        val activity = requireActivity() as? ComponentActivity ?: return
        // The listener is stored so onDestroy can unregister the same instance.
        activity.addOnNewIntentListener(buildOnNewIntentListener().also { onNewIntentListener = it })
        loadingDialog = LoadingDialog(activity)

        arguments?.let { bundle ->

            val authConfig = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable<TwitterAuthConfig>(EXTRA_AUTH_CONFIG, TwitterAuthConfig::class.java)
            } else {
                bundle.getParcelable<Parcelable>(EXTRA_AUTH_CONFIG) as? TwitterAuthConfig
            }

            if (authConfig != null) {

                this.authConfig = authConfig

                // Only a fresh creation starts the token request. On recreation the saved token
                // and flag are restored instead, so a second tab is not opened.
                if (savedInstanceState == null) {

                    loadingDialog.showSafely()
                    getOAuthService().requestTempToken(
                        object : Callback<OAuthResponse>() {

                            override fun success(result: Result<OAuthResponse>) {
                                result.data
                                    ?.authToken
                                    ?.let { token ->
                                        requestToken = token
                                        val authorizeUrl = getOAuthService().getAuthorizeUrl(requestToken)
                                        val customTabsIntent = CustomTabsIntent.Builder()
                                            .setShareState(2)
                                            .setBookmarksButtonEnabled(false)
                                            .setDownloadButtonEnabled(false)
                                            .setBackgroundInteractionEnabled(false)
                                            .build()

                                        val customTabsResult = CustomTabsHelper.openCustomTabs(
                                            activity, authorizeUrl, customTabsIntent
                                        )

                                        // The dialog is dismissed after the open attempt, whether
                                        // the tab opened or not.
                                        loadingDialog.dismiss()

                                        // Only a Success result marks the tab as open. Any other
                                        // result is reported as an auth error.
                                        if (customTabsResult is com.ixtefen.sdk.android.Result.Success<*>) {
                                            isCustomTabsOpened = true
                                        } else {
                                            handleAuthError(TwitterAuthException("Authorization failed, custom tabs is not supported."))
                                        }
                                    }
                            }

                            override fun failure(exception: TwitterException) {
                                loadingDialog.dismiss()
                                handleAuthError(TwitterAuthException("Failed to get request token"))
                            }
                        }
                    )

                } else {

                    // The request token must survive recreation because requestAccessToken needs
                    // it once the deep link arrives.
                    requestToken = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        savedInstanceState.getParcelable(EXTRA_REQUEST_TOKEN, TwitterAuthToken::class.java)
                    } else {
                        savedInstanceState.getParcelable<Parcelable>(EXTRA_REQUEST_TOKEN) as? TwitterAuthToken
                    }

                    isCustomTabsOpened = savedInstanceState.getBoolean(EXTRA_IS_CUSTOM_TAB_OPENED)
                }

            }

        }
    }

    override fun onDestroy() {
        // activity can be null after detach, in which case removal is skipped but the reference is
        // still cleared.
        onNewIntentListener?.let { (activity as? ComponentActivity)?.removeOnNewIntentListener(it) }
        onNewIntentListener = null
        super.onDestroy()
    }

    private fun handleCancelAuth() {
        handleAuthError(TwitterCancelAuthException("Authorization failed, request was canceled."))
    }

    override fun onResume() {
        super.onResume()

        // The flag is reset before reporting, so a later resume does not report the cancel a
        // second time.
        if (isCustomTabsOpened) {
            isCustomTabsOpened = false
            handleCancelAuth()
        }
    }

    /**
     * Created on first use and cached, so the token request and the access-token exchange share
     * one service instance.
     */
    private fun getOAuthService(): CustomOAuth1aService {
        return oauthService ?: CustomOAuth1aService(
            TwitterCore.getInstance(),
            TwitterApi()
        ).also { oauthService = it }
    }

    /**
     * Errors use RESULT_FIRST_USER with the exception under "auth_error". Nothing is delivered if
     * the callback is null.
     */
    private fun handleAuthError(authException: TwitterAuthException) {

        this.callback?.onActivityResult(
            ActivityResult(
                Activity.RESULT_FIRST_USER,
                Intent().putExtra("auth_error", authException)
            )
        )

    }

    private fun handleAuthSuccess(deepLink: String) {

        val uri = URI.create(deepLink)
        val oauthVerifier = UrlUtils.getQueryParams(uri, false)["oauth_verifier"]

        if (oauthVerifier == null) {
            handleAuthError(TwitterAuthException("Failed to get authorization, bundle incomplete"))
            return
        }

        getOAuthService().requestAccessToken(
            buildRequestAccessTokenCallback(),
            requestToken,
            oauthVerifier
        )
    }

    /**
     * Saves the request token and the tab flag that onCreate reads back on recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(EXTRA_REQUEST_TOKEN, requestToken)
        outState.putBoolean(EXTRA_IS_CUSTOM_TAB_OPENED, isCustomTabsOpened)
    }

    private fun buildOnNewIntentListener(): Consumer<Intent> {
        return Consumer<Intent> {

            // Cleared before any check, so any new intent, even one that is ignored below, stops
            // onResume from reporting a cancel.
            isCustomTabsOpened = false

            // Intents without an action or data are ignored without any result.
            val action: String = it.action ?: return@Consumer
            val deepLink = it.data ?: return@Consumer

            if (android.content.Intent.ACTION_VIEW != action) {
                return@Consumer
            }

            val config = authConfig
            if (config == null) {
                // failed to init
                return@Consumer
            }

            val deepLinkStr = deepLink.toString()
            val callbackUrl = getOAuthService().buildCallbackUrl(config)

            if (deepLinkStr.startsWith(callbackUrl)) {
                handleAuthSuccess(deepLinkStr)
            } else {
                handleAuthError(TwitterAuthException("Authorization failed, deep link mismatch."))
            }
        }
    }

    private fun buildRequestAccessTokenCallback(): Callback<OAuthResponse> {

        // The dialog is shown when the callback is built, which happens just before
        // requestAccessToken is issued. Both branches below dismiss it.
        loadingDialog.showSafely()

        return object : Callback<OAuthResponse>() {

            override fun success(result: Result<OAuthResponse>) {

                loadingDialog.dismiss()

                val intent = Intent().apply {

                    // The caller reads the login result from these four extras.
                    putExtra("screen_name", result.data.userName)
                    putExtra("user_id", result.data.userId)
                    putExtra("tk", result.data.authToken.token)
                    putExtra("ts", result.data.authToken.secret)
                }

                callback?.onActivityResult(ActivityResult(Activity.RESULT_OK, intent))
            }

            override fun failure(exception: TwitterException) {

                loadingDialog.dismiss()
                handleAuthError(TwitterAuthException("Failed to get access token"))
            }
        }
    }

    companion object {

        private const val EXTRA_AUTH_CONFIG = "AUTH_CONFIG"
        private const val EXTRA_REQUEST_TOKEN = "REQUEST_TOKEN"
        private const val EXTRA_IS_CUSTOM_TAB_OPENED = "IS_CUSTOM_TAB_OPENED"
        /**
         * Shared by show and restoreCallback to locate the same fragment instance.
         */
        private const val FRAGMENT_TAG = "OAUTH_FRAGMENT"

        fun show(
            activity: Activity,
            authConfig: TwitterAuthConfig,
            callback: ActivityResultCallback<ActivityResult>,
        ): com.ixtefen.sdk.android.Result<String> {

            // Checked before the activity type, so an unsupported device fails with this message
            // whatever the activity is.
            if (!CustomTabsHelper.supportCustomTabs(activity)) {

                return CommonError.UNSUPPORTED_OPERATION.withCauseMessage(
                    "Custom tabs is not supported."
                ).let { com.ixtefen.sdk.android.Result.Failure(it) }
            }

            return when (activity) {

                !is FragmentActivity -> {
                    com.ixtefen.sdk.android.Result.Failure(
                        CommonError.UNSUPPORTED_OPERATION.withCauseMessage(
                            "The activity ${activity::class.qualifiedName} " +
                                "must be inherited from ${FragmentActivity::class.qualifiedName}"
                        )
                    )
                }

                else -> {

                    activity.showFragment(
                        fragment = TwitterWebLoginFragment().apply {
                            // The config goes into the arguments so it survives recreation. The
                            // callback is set directly on the instance and does not.
                            arguments = Bundle().apply {
                                putParcelable(EXTRA_AUTH_CONFIG, authConfig)
                            }
                            this.callback = callback
                        },
                        tag = FRAGMENT_TAG,
                    )

                    // Success here only means the fragment was shown. The login outcome arrives
                    // later through the callback.
                    com.ixtefen.sdk.android.Result.SUCCESS
                }

            }

        }

        /**
         * Hands a new callback to an existing login fragment, typically after the activity is
         * recreated. If the activity is not a FragmentActivity, or no fragment with the tag
         * exists, nothing happens and no error is returned.
         */
        fun restoreCallback(activity: Activity, callback: ActivityResultCallback<ActivityResult>) {

            val result = when (activity) {
                !is FragmentActivity -> {
                    com.ixtefen.sdk.android.Result.Failure(
                        CommonError.UNSUPPORTED_OPERATION.withCauseMessage(
                            "The activity ${activity::class.qualifiedName} " +
                                "must be inherited from ${FragmentActivity::class.qualifiedName}"
                        )
                    )
                }
                else -> {
                    com.ixtefen.sdk.android.Result.Success(activity)
                }
            }

            (result as? com.ixtefen.sdk.android.Result.Success)
                ?.data
                ?.let { activity ->
                    val fragment = activity.supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
                    if (fragment is TwitterWebLoginFragment) {
                        fragment.callback = callback
                    }
                }

        }
    }
}
