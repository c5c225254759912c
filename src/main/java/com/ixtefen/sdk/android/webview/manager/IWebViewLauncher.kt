package com.ixtefen.sdk.android.webview.manager

import msdk.RectBase as DisplayRect
import com.ixtefen.sdk.android.webview.model.WebViewFullscreenParams
import com.ixtefen.sdk.android.webview.model.WebViewParams

interface IWebViewLauncher {

    /**
     * Open the [url] in WebView
     *
     * You can update the properties of WebView here
     *
     * @return associate WebView ID
     */
    fun open(
        url: String,
        rect: DisplayRect,
        params: WebViewParams
    ): Int

    /**
     * Open the [url] in fullscreen mode.
     *
     * You can update the properties of WebView here
     *
     * @return associate WebView ID
     */
    fun openFullscreen(
        url: String,
        params: WebViewFullscreenParams
    ): Int

}
