package app.webview

import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Only onShowFileChooser must be implemented. The permission hooks default to doing nothing, so an
 * implementation that ignores them neither grants nor denies requests.
 */
interface WebViewInteractionCallback {
    /**
     * Handle a web view permission request
     */
    fun onPermissionRequest(
        request: PermissionRequest
    ) {
        // override me
    }

    /**
     * Handle a web view permission request canceled
     */
    fun onPermissionRequestCanceled(
        request: PermissionRequest
    ) {
        // override me
    }

    /**
     * Tell the client to show a file chooser.
     *
     * @param webView               The WebView instance that is initiating the request.
     * @param filePathCallback      Invoke this callback to supply the list of paths to files to upload, or NULL
     * to cancel. Must only be called if the {@link #showFileChooser} implementations
     * returns true.
     * @param fileChooserParams     Describes the mode of file chooser to be opened, and options to be
     * used with it.
     * @return true if filePathCallback will be invoked, false to use default handling.
     */
    fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean
}
