package jsbridge

/**
 * An object a web page reaches through addJavascriptInterface, under its name: the JsInterface of
 * the other SDK version.
 */
typealias Bridge = com.ixtefen.sdk.android.jsInterface.JsInterface
