package com.ixtefen.sdk.android.component

import android.content.Context
import app.base.BaseComponent
import app.device.ConstructorInvoker
import com.ixtefen.sdk.android.webview.InternalWebView
import jsbridge.Bridge
import jsbridge.JsBridgeRegistry
import kotlin.reflect.KClass

/**
 * Component that provides [jsbridge.Bridge] implementations for
 * [com.ixtefen.sdk.android.webview.InternalWebView] instances.
 *
 * @see jsbridge.JsBridgeRegistry
 * @see com.ixtefen.sdk.android.webview.InternalWebView
 */
interface JsInterfaceComponent : BaseComponent {
    /**
     * Returns the set of [jsbridge.Bridge] implementation classes to instantiate.
     *
     * Each class is created through [app.device.ConstructorInvoker], with the
     * [com.ixtefen.sdk.android.webview.InternalWebView] as the available constructor argument.
     *
     * @return Set of the bridge implementation classes.
     */
    val jsInterfaces: Set<KClass<out Bridge>>

    /**
     * Adds a [JsBridgeRegistry.JsInterfaceProvider] to [JsBridgeRegistry] that
     * instantiates all bridge classes of this component for a given
     * [com.ixtefen.sdk.android.webview.InternalWebView].
     *
     * @param context The [Context] of the registration.
     */
    override fun create(context: Context) {
        // The provider runs once per WebView, so each InternalWebView gets its own freshly built
        // bridge instances rather than shared ones.
        val provider = JsBridgeRegistry.JsInterfaceProvider { webView ->
            collectInterfaces(
                webView = webView
            )
        }
        // Each call to register adds another provider; nothing here checks whether this component
        // was already added.
        JsBridgeRegistry.instance.addProviders(provider)
    }

    /**
     * Instantiates the bridge implementations of this component.
     *
     * Classes that cannot be instantiated are skipped.
     *
     * @param webView The WebView instance to pass to each bridge constructor.
     * @return List of instantiated [Bridge] instances.
     */
    private fun collectInterfaces(
        webView: InternalWebView
    ): List<Bridge> {
        // mapNotNull drops every class for which newInstanceOrDefault returns null, so the list
        // can be shorter than the key set, or empty.
        return jsInterfaces.mapNotNull { classKey ->
            val jsInterfaceClass = classKey.java
            // The map keys on InternalWebView's class, so only a constructor parameter of that
            // type receives the WebView.
            ConstructorInvoker.newInstanceOrDefault(
                clazz = jsInterfaceClass,
                // allow constructor with a single parameter of type WebView
                constructorParams = mapOf(
                    InternalWebView::class.java to webView
                )
            ) as? Bridge
        }
    }
}
