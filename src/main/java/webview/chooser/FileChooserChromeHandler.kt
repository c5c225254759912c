/*
 * Answers a WebView file chooser request by building the chooser intent from the request's
 * parameters and launching it through FileChooserLauncher. If no activity can resolve that intent,
 * it answers with null straight away. The picked URIs, or null, are passed to the page's
 * ValueCallback through deliverUris.
 */
package webview.chooser

import android.content.Intent
import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.device.PackageUtils
import app.webview.WebViewInteractionCallback
import com.ixtefen.sdk.android.webview.ui.WebViewActivity
import v1.Logger2 as Logger

/**
 * Handles WebView file chooser requests by launching the chooser intent.
 */
class FileChooserChromeHandler(
    private val activity: WebViewActivity
) : WebViewInteractionCallback {

    private fun launchChooser(
        intent: Intent,
        resultHandler: ((Array<Uri>?) -> Unit)
    ) {
        if (PackageUtils.canResolve(intent)) {
            FileChooserLauncher(activity, intent, resultHandler).launch()
        } else {
            Logger.log("Cannot open file chooser")
            // Null is the same answer a cancelled chooser gives, so the page's pending request
            // still receives a reply.
            resultHandler(null)
        }
    }

    private fun deliverUris(
        filePathCallback: ValueCallback<Array<Uri>>,
        uris: Array<Uri>?
    ) = filePathCallback.onReceiveValue(uris)

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams,
    ): Boolean {
        launchChooser(fileChooserParams.createIntent()!!) { deliverUris(filePathCallback, it) }

        // Returning true tells the WebView that this handler has taken the request and will call
        // filePathCallback itself.
        return true
    }
}
