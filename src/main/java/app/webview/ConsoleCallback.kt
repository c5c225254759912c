package app.webview

/** The console-message callback of the other SDK version. */
typealias ConsoleCallback = com.ixtefen.sdk.android.webview.WebViewConsoleCallback
typealias ConsoleMessageCallback = com.ixtefen.sdk.android.webview.WebViewConsoleCallback
