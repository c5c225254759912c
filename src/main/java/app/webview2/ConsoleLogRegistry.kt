/*
 * Keeps one listener entry per web view id in a concurrent map and acts as the WebViewLogger.
 * isEnabled reads the entry's flag, and deliver hands messages to the entry's listener.
 */
package app.webview2

import app.webview2.ResultCallback as LogMessageListener
import msdk.LogMessage
import java.util.concurrent.ConcurrentHashMap

class ConsoleLogRegistry : WebViewLogger {

    private class ListenerEntry(
        val enabled: Boolean,
        val listener: LogMessageListener
    )

    private val listeners = ConcurrentHashMap<Int, ListenerEntry>()

    override fun isEnabled(id: Int): Boolean {
        /**
         * An id with no entry counts as disabled.
         */
        return listeners[id]?.enabled == true
    }

    override fun deliver(id: Int, logMessage: LogMessage) {
        // deliver does not check the flag, and messages for an unregistered id are dropped.
        listeners[id]?.listener?.onResult(logMessage)
    }

    fun clear() {
        listeners.clear()
    }

    fun remove(id: Int) {
        listeners.remove(id)
    }

    fun register(id: Int, enabled: Boolean, listener: LogMessageListener) {
        // Registering an id again replaces its earlier entry.
        listeners[id] = ListenerEntry(enabled, listener)
    }
}
