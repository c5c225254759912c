/*
 * Per-id log sink, and log wraps plain text into a LogMessage for deliver.
 */
package app.webview2

import msdk.LogMessage

interface WebViewLogger {

    fun log(id: Int, message: String) {
        deliver(id, LogMessage(message))
    }

    fun isEnabled(id: Int): Boolean

    fun deliver(id: Int, logMessage: LogMessage)
}
