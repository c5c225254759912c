/*
 * Attaches a LogListener to a WebView by ID, optionally with console logs.
 */
package com.ixtefen.sdk.android.webview.manager

interface IWebViewLogListenerManager {
    fun setLogListener(webViewId: Int, includeWebConsoleLog: Boolean, listener: LogListener)
}
