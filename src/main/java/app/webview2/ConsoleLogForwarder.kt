/*
 * Forwards each web view console message to a WebViewLogger under the id given at construction,
 * but only while the SDK configuration is enabled and the logger reports that id as enabled.
 */
package app.webview2

import android.webkit.ConsoleMessage
import app.webview.ConsoleMessageCallback
import msdk.LogMessage
import msdk.LogMessage.LogLevel
import app.callback.SdkCore

internal class ConsoleLogForwarder(
    private val webViewId: Int,
    private val webViewLogger: WebViewLogger
) : ConsoleMessageCallback {

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        if (SdkCore.configs.isEnabled && webViewLogger.isEnabled(webViewId)) {
            // ERROR, WARNING and DEBUG map one to one, and every other level, such as LOG or TIP,
            // becomes INFO.
            val level = when (consoleMessage.messageLevel()) {
                ConsoleMessage.MessageLevel.ERROR -> LogLevel.ERROR
                ConsoleMessage.MessageLevel.WARNING -> LogLevel.WARNING
                ConsoleMessage.MessageLevel.DEBUG -> LogLevel.DEBUG
                else -> LogLevel.INFO
            }
            webViewLogger.deliver(
                webViewId,
                LogMessage(
                    consoleMessage.message(),
                    level,
                    consoleMessage.lineNumber(),
                    consoleMessage.sourceId()
                )
            )
        }

        // The result is false whether or not the message was forwarded.
        return false
    }
}
