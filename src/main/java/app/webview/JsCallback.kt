package app.webview

import android.webkit.JsResult
import android.webkit.WebView

/**
 * Handles a page's alert and confirm dialogs; returns true when it took the dialog.
 */
interface JsCallback {
    fun onJsAlert(webView: WebView, url: String, message: String, result: JsResult): Boolean

    fun onJsConfirm(webView: WebView, url: String, message: String, result: JsResult): Boolean
}
