/*
 * Forwards a web view's JavaScript console messages to the web view logger as log messages with
 * the text, severity, line number and source id. Nothing is logged unless debug logging is on and
 * the logger includes console output for this web view id.
 */
package com.ixtefen.sdk.android.webview.manager

import android.webkit.ConsoleMessage
import android.webkit.ConsoleMessage.MessageLevel
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.model.LogMessage
import com.ixtefen.sdk.android.model.LogMessage.Severity
import com.ixtefen.sdk.android.webview.WebViewConsoleCallback

internal class WebViewConsoleLogCallback(
    private val webViewId: Int,
    private val webViewLogger: WebViewLogger
) : WebViewConsoleCallback {

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        return if (Logger.isDebugLogEnabled && webViewLogger.isIncludeWebConsoleLog(webViewId)) {
            val level = consoleMessage.messageLevel()
            // LOG, TIP and any other level map to INFO.
            val severity = when (level) {
                MessageLevel.DEBUG -> Severity.DEBUG
                MessageLevel.ERROR -> Severity.ERROR
                MessageLevel.WARNING -> Severity.WARNING
                else -> Severity.INFO
            }
            webViewLogger.log(webViewId, LogMessage(
                consoleMessage.message(),
                severity,
                consoleMessage.lineNumber(),
                consoleMessage.sourceId()
            ))
            // Both branches return false, whether or not the message was logged.
            false
        } else {
            false
        }
    }
}
