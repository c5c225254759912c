/*
 * Hands out an IxbeNia interceptor only while SdkConfig reports IxbeNia enabled. The SDK builder
 * is made from the constructor arguments on the first enabled getInterceptor call and is reused
 * afterwards. Each later call wraps that same builder in a new interceptor.
 */
package ixbenia

import app.callback.SdkCore
import co.ixbenia.sdk.IxbeNiaInterceptor
import co.ixbenia.sdk.IxbeNiaSDK
import config.SdkConfig
import logging.Logger

class IxbeNiaClient(
    bypassAcceptHeader: Boolean = false,
    listener: GooglePaymentProvider? = null,
    cookie: String = ""
) {

    /**
     * Built on first use, so SDK setup only runs when getInterceptor finds IxbeNia enabled.
     */
    private val builderLazy = lazy {
        buildIxbeNia(listener, bypassAcceptHeader, cookie)
    }

    /**
     * Delegates to builderLazy, so reading builder is what triggers buildIxbeNia, and only once.
     */
    private val builder: IxbeNiaSDK.Builder by builderLazy

    private fun buildIxbeNia(
        listener: GooglePaymentProvider?,
        bypassAcceptHeader: Boolean,
        cookie: String
    ): IxbeNiaSDK.Builder {
        val builder = IxbeNiaSDK.with(
            SdkCore.instance.application, "YOUR_IXBENIA_CLIENT_KEY",
            SdkCore.versionName
        )
            .listener(listener?.let { IxbeNiaListenerAdapter(listener) })
            .bypassAcceptHeader(bypassAcceptHeader)
            .activateIxbeniaLogger(Logger.isDebugEnabled())
            .backBehaviour(IxbeNiaSDK.BackBehaviour.GO_BACK)
        // An empty cookie skips setCookie, leaving the builder's own cookie handling untouched.
        if (cookie.isNotEmpty()) {
            builder.setCookie(cookie)
        }
        return builder
    }

    fun getInterceptor(): IxbeNiaInterceptor? {
        // Returns null when IxbeNia is off; callers must cope with no interceptor.
        return if (SdkConfig.isIxbeNiaEnabled()) {
            // A new interceptor is built on every enabled call, all sharing one builder.
            IxbeNiaInterceptor(SdkCore.instance.application, builder)
        } else {
            null
        }
    }
}
