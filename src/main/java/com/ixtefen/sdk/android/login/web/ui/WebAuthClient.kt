package com.ixtefen.sdk.android.login.web.ui

import android.webkit.WebView
import android.webkit.WebViewClient
import app.net.helpers.withMessage
import msdk.ErrorCodes
import msdk.MsdkError
import oauth.redirect.AuthUrl

/**
 * Page client of the web login: a page that goes to the auth config's redirect URI is not loaded
 * but handed to [Callback.onRedirect]; a failed load of the page itself ends in [Callback.onError].
 */
internal open class WebAuthClient(
    private val authConfig: AuthUrl,
    private val callback: Callback
) : WebViewClient() {

    interface Callback {
        fun onRedirect(url: String)
        fun onError(error: MsdkError)
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (!authConfig.isRedirect(url)) return false
        callback.onRedirect(url)
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        callback.onError(ErrorCodes.NETWORK_ERROR withMessage description)
    }
}
