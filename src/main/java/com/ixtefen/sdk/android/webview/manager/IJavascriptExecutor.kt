package com.ixtefen.sdk.android.webview.manager

import com.ixtefen.sdk.android.Callback

interface IJavascriptExecutor {

    /**
     * To run JavaScript(s) on a WebView associate with [webViewId]
     */
    fun runJavascript(webViewId: Int, javascriptCode: String, callback: Callback<String>)

}
