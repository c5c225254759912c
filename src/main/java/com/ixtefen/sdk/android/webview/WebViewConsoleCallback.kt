/*
 * Declares a single-method callback that receives an Android console message and returns a
 * Boolean.
 */
package com.ixtefen.sdk.android.webview

import android.webkit.ConsoleMessage

interface WebViewConsoleCallback {
    fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean
}
