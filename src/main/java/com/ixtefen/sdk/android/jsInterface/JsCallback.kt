/*
 * Builds a JavaScript snippet that calls a named page function with a message id and a result, and
 * runs it in the given web view. An optional host whitelist, set through hostWhiteList, becomes
 * the guard that onResult places around the call, so the whitelist must be set before onResult to
 * take effect.
 */
package com.ixtefen.sdk.android.jsInterface

import android.webkit.ValueCallback

import com.ixtefen.sdk.android.gson.GsonFactory
import app.webview.BaseWebView as WebViewCore

class JsCallback(
    private val webViewCore: WebViewCore,
    private val callbackFunctionName: String,
    private val messageId: String
) {

    /**
     * The default guard is the literal true, so with no whitelist the call runs on any page.
     */
    private var condition = "true"

    // Escapes text for use inside a single-quoted JavaScript string literal
    private fun String.escapeJs() = replace("\\", "\\\\").replace("'", "\\'")
        .replace("\n", "\\n").replace("\r", "\\r")

    // Objects are serialized to JSON and then passed to JS as a JSON-encoded string literal
    private fun resultPart(result: Any) = when (result) {
        is String -> "'${result.escapeJs()}'"
        is Number, is Boolean -> result.toString()
        else -> {
            val json = GsonFactory.gson.toJson(result)
            // Encoding the JSON text a second time gives a double-quoted literal, for example
            // {"a":1} becomes "{\"a\":1}", so the page function receives a string and must parse
            // it itself.
            GsonFactory.gson.toJson(json)
        }
    }

    private fun messageIdPart() = "'${messageId.escapeJs()}'"

    fun hostWhiteList(vararg whiteList: String): JsCallback {
        return this.apply {
            // An empty whitelist leaves the previous guard as it was.
            if (whiteList.isNotEmpty()) {
                condition = whiteList.joinToString(" || ") {
                    // Each host matches itself or any subdomain, so "host.test" allows "host.test"
                    // and "a.host.test".
                    val host = it.escapeJs()
                    "(window.location.host === '$host' || window.location.host.endsWith('.$host'))"
                }
            }
        }
    }

    fun onResult(result: Any, resultCallback: ValueCallback<String>? = null) {
        // With no function name there is nothing to call, so no script is run and resultCallback
        // is never invoked.
        if (callbackFunctionName.isEmpty()) {
            return
        }
        val resultPart = resultPart(result)
        val messageIdPart = messageIdPart()
        val script = """
            if ($condition) {
                $callbackFunctionName($messageIdPart, $resultPart);
            }
        """.trimIndent()
        webViewCore.evaluateJavascript(script, resultCallback)
    }
}
