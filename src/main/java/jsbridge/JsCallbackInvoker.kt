/*
 * Calls a named JavaScript callback in the WebView with the quoted message id and a result
 * rendered as a JavaScript literal.
 */
package jsbridge

import android.webkit.ValueCallback
import app.net.helpers.toJson
import app.webview.BaseWebView
import com.ixtefen.sdk.android.gson.GsonFactory as GsonHolder

internal class JsCallbackInvoker(
    private val webViewCore: BaseWebView,
    private val callbackFunctionName: String,
    messageId: String
) {
    private var flag = "true"
    private val quotedMessageId = "'${escapeJs(messageId)}'"

    fun sendResult(result: Any, callback: ValueCallback<String>? = null) {
        // With no callback name, no script is evaluated and the ValueCallback is never invoked.
        if (callbackFunctionName.isEmpty()) return

        val jsLiteral = toJsLiteral(result)
        val script = """
            if ($flag) {
                $callbackFunctionName($quotedMessageId, $jsLiteral);
            }
        """.trimIndent()
        webViewCore.evaluateJavascript(script, callback)
    }

    private fun toJsLiteral(value: Any): String {
        return when (value) {
            is String -> "'${escapeJs(value)}'"
            is Number, is Boolean -> value.toString()
            else -> {
                val gson = GsonHolder.gson
                val json = gson.toJson(value)
                // The Gson output is encoded a second time, so the page receives the JSON text as
                // a string literal; for example, {"a":1} becomes "{\"a\":1}".
                gson.toJson(json)
            }
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private fun escapeJs(value: String): String {
        // Backslashes are escaped first so that the backslashes added by the later replacements
        // are not doubled.
        return value
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\u2028", "\\u2028")
            .replace("\u2029", "\\u2029")
    }
}
