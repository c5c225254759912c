package com.ixtefen.sdk.android.webview

import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Customization for WebView interactions
 *
 * @see android.webkit.WebChromeClient
 */
interface WebViewInteractionCallback {
    /**
     * Tell the client to show a file chooser.
     * Callback invoked when the WebView wants to show a file chooser
     * @param webView            The WebView instance that is initiating the
     * request.
     * @param filePathCallback   Invoke this callback to supply the list of paths
     * to files to upload, or NULL to cancel. Must only be
     * called if the `showFileChooser` implementations
     * returns `true`.
     * @param fileChooserParams  Describes the parameters and options to be
     * used with the file chooser.
     * @return `true` if filePathCallback will be
     * invoked, `false` to cancel. In either case any
     * previous value of filePathCallback becomes invalid.
     * @see android.webkit.WebChromeClient
     */
    fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean = false

    /**
     * Notify the host application that web content is requesting permission to access the specified resources
     *
     * @see android.webkit.WebChromeClient
     */
    fun onPermissionRequest(request: PermissionRequest) {}

    /**
     * Notify the host application to cancel permission to access the specified resources
     *
     * @see android.webkit.WebChromeClient.onPermissionRequestCanceled
     */
    fun onPermissionRequestCanceled(request: PermissionRequest) {}

}
