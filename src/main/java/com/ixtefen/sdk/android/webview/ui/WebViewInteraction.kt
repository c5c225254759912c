/*
 * Answers a WebView's file chooser request for the hosting activity. It builds an Intent from the
 * page's chooser params and launches a FileChooserLauncher that feeds the WebView's callback, or
 * reports null at once if no app can handle the Intent.
 */
package com.ixtefen.sdk.android.webview.ui

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.utils.PackageManagerUtils
import com.ixtefen.sdk.android.webview.WebViewInteractionCallback

internal class WebViewInteraction(
    private val activity: WebViewActivity
) : WebViewInteractionCallback {
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean {
        val intent = fileChooserParams.createIntent()
        launchFileChooser(intent) { uris -> filePathCallback.onReceiveValue(uris) }
        // Returning true tells the WebView that the request is handled here, which requires a
        // later filePathCallback call.
        return true
    }

    private fun launchFileChooser(
        intent: Intent,
        resultHandler: (Array<Uri>?) -> Unit
    ) {
        if (PackageManagerUtils.isIntentValid(intent)) {
            FileChooserLauncher(activity, intent, resultHandler).launch()
        } else {
            Logger.i("Cannot open file chooser")
            resultHandler(null)
        }
    }
}
