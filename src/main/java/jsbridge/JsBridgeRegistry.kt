/*
 * Shared registry of JsInterfaceProvider instances; each provider builds Bridge objects for a
 * given InternalWebView.
 */
package jsbridge

import com.ixtefen.sdk.android.webview.InternalWebView

object JsBridgeRegistry {
    /** Java and some Kotlin callers reach the object as JsBridgeRegistry.instance. */
    @JvmField
    val instance = this

    private val mutableProviders: MutableList<JsInterfaceProvider> = ArrayList()

    /**
     * Returns the backing list under a read-only type, so readers see later additions and
     * removals.
     */
    val providers: List<JsInterfaceProvider>
        get() = mutableProviders

    fun addProviders(vararg providers: JsInterfaceProvider) {
        mutableProviders.addAll(providers)
    }

    /**
     * If the provider was added twice, only the first equal entry is removed.
     */
    fun removeProvider(provider: JsInterfaceProvider) {
        mutableProviders.remove(provider)
    }

    fun interface JsInterfaceProvider {
        fun createInterfaces(webView: InternalWebView): List<Bridge>
    }
}
