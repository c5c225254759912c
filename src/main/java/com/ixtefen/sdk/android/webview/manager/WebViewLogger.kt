/*
 * Logging is keyed by web view id, and the String overload wraps its text in a LogMessage before
 * delegating to the abstract log.
 */
package com.ixtefen.sdk.android.webview.manager

import com.ixtefen.sdk.android.model.LogMessage

internal interface WebViewLogger {

    fun isIncludeWebConsoleLog(webViewId: Int): Boolean

    fun log(webViewId: Int, logMessage: LogMessage)

    fun log(webViewId: Int, message: String) {
        log(webViewId, LogMessage(message))
    }
}
