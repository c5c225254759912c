/*
 * Keeps at most one log listener per web view id in a concurrent map, each paired with a flag for
 * whether web console output is forwarded. Lookups for the flag and for delivery fall back to
 * false and to dropping the message when the id has no listener.
 */
package com.ixtefen.sdk.android.webview.manager

import com.ixtefen.sdk.android.model.LogMessage
import java.util.concurrent.ConcurrentHashMap

internal class WebViewLogListenerManager : IWebViewLogListenerManager, WebViewLogger {

    private val listeners = ConcurrentHashMap<Int, LogListenerWrapper>()

    override fun setLogListener(webViewId: Int, includeWebConsoleLog: Boolean, listener: LogListener) {
        // A second call for the same id replaces the earlier listener and flag.
        listeners[webViewId] = LogListenerWrapper(includeWebConsoleLog, listener)
    }

    fun removeLogListener(webViewId: Int) {
        listeners.remove(webViewId)
    }

    fun clearLogListeners() {
        listeners.clear()
    }

    override fun isIncludeWebConsoleLog(webViewId: Int): Boolean {
        return listeners[webViewId]?.includeWebConsoleLog ?: false
    }

    override fun log(webViewId: Int, logMessage: LogMessage) {
        listeners[webViewId]?.listener?.onLog(logMessage)
    }

    private class LogListenerWrapper(
        val includeWebConsoleLog: Boolean,
        val listener: LogListener,
    )
}
