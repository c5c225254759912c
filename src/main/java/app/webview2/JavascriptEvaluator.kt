/*
 * Runs JavaScript in a registered web view and reports the raw result string through a callback.
 * An unknown id fails at once with JAVASCRIPT_ERROR. While the view is still loading, the
 * evaluation is queued in the state manager until loading finishes. Otherwise it runs immediately.
 */
package app.webview2

import android.webkit.WebView
import app.callback.Result2
import app.callback.ResultCallback
import app.net.helpers.withMessage
import msdk.ErrorCodes

class JavascriptEvaluator(
    private val factory: WebViewFactory,
    private val stateManager: WebViewStateManager
) {

    fun evaluate(id: Int, javascriptCode: String, callback: ResultCallback) {
        val webView = factory.get(id)
        if (webView == null) {
            callback.onResult(Result2.Failure(withMessage(ErrorCodes.JAVASCRIPT_ERROR, "WebView $id not found")))
            return
        }

        // While the page is still loading, defer evaluation until loading finishes
        if (stateManager.isLoading(id)) {
            // The queued action uses the view handed over when pending actions run, not the view
            // looked up above.
            stateManager.registerAction(id) { view ->
                evaluateInView(view, javascriptCode, callback)
            }
        } else {
            evaluateInView(webView, javascriptCode, callback)
        }
    }

    private fun evaluateInView(view: WebView, javascript: String, callback: ResultCallback) {
        view.evaluateJavascript(javascript) { result ->
            deliverResult(callback, result)
        }
    }

    companion object {
        private fun deliverResult(callback: ResultCallback, result: String?) {
            // Every evaluation is reported as success, with the string from evaluateJavascript,
            // which may be null.
            callback.onResult(Result2.Success(result))
        }
    }
}
