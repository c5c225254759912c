package com.ixtefen.sdk.android.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import android.webkit.WebView
import app.callback.Result2 as OperationResult
import app.net.helpers.openMarket
import app.net.helpers.tryStartActivity
import java.net.URL

open class PlayStoreUrlHandler : UrlOverrideCallback {
    /**
     * Set only through setFallbackListener, and consulted only for http and https links that
     * openMarket did not take.
     */
    private var delegate: UrlOverrideCallback? = null

    private fun isPlayStoreDetailsUrl(url: String): Boolean = try {
        val parsedUrl = URL(url)
        parsedUrl.host.equals("play.google.com", true)
                    && parsedUrl.path.equals("/store/apps/details", true)
    } catch (e: Throwable) {
        false
    }

    private fun isPlayStoreIdInstalled(context: Context, url: String): Boolean {
        val id = try {
            Uri.parse(url).getQueryParameter("id")
        } catch (e: Throwable) {
            null
        }

        if (id.isNullOrEmpty()) {
            return false
        }

        // The result is whether openMarket reported Success for the id, so by the time this
        // returns the market call has already been made.
        return context.openMarket(id) is OperationResult.Success
    }

    fun setFallbackListener(callback: UrlOverrideCallback) = apply {
        delegate = callback
    }

    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        val context: Context = webView.context

        if (URLUtil.isNetworkUrl(url)) {
            // Because of &&, openMarket is tried only for details links.
            if (isPlayStoreDetailsUrl(url) && isPlayStoreIdInstalled(context, url)) {
                return true
            }

            if (delegate != null) {
                return delegate!!.shouldOverrideUrlLoading(webView, url)
            }
        } else if (url.startsWith("intent://", true)) {
            val intent = try {
                Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            } catch (e: Throwable) {
                null
            }

            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // With component and selector cleared, the intent is resolved by its action, data
                // and the added BROWSABLE category, not by a class named in the link.
                intent.component = null
                intent.selector = null
                return context.tryStartActivity(intent)
            }
        } else {
            // Let the OS resolve if the app can open this scheme
            val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(url))
            return context.tryStartActivity(intent)
        }

        return super.shouldOverrideUrlLoading(webView, url)
    }
}
