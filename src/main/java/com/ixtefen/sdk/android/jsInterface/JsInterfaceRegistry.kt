/*
 * Keeps one process-wide, ordered list of providers, each of which turns an InternalWebView into
 * JsInterface objects.
 */
package com.ixtefen.sdk.android.jsInterface

import com.ixtefen.sdk.android.webview.InternalWebView

object JsInterfaceRegistry {

    interface JsInterfaceProvider {
        fun provide(webView: InternalWebView): List<JsInterface>
    }

    private val jsInterfaceProvider = mutableListOf<JsInterfaceProvider>()

    fun registerProvider(vararg providers: JsInterfaceProvider) {
        jsInterfaceProvider.addAll(providers)
    }

    fun unregisterProvider(provider: JsInterfaceProvider) {
        // Removes only the first matching entry, since registerProvider accepts duplicates.
        jsInterfaceProvider.remove(provider)
    }

    fun providers(): List<JsInterfaceProvider> {
        // Returns the live backing list, so later registrations show through it.
        return jsInterfaceProvider
    }

}
