/*
 * Wraps one IxbeNiaSDK instance that each IxbeNia object configures once at construction and then
 * uses to handle touch events, log events, build interceptors and read the cookie. Because setup
 * runs in the initializer, the listener, header bypass, logging and cookie are in place before any
 * method is called.
 */
package com.ixtefen.sdk.android.ixbenia

import android.view.MotionEvent
import co.ixbenia.sdk.IxbeNiaEvent
import co.ixbenia.sdk.IxbeNiaInterceptor
import co.ixbenia.sdk.IxbeNiaSDK
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.log.Logger

class IxbeNia(
    customAcceptHeader: Boolean = false,
    listener: OnIxbeNiaListener? = null,
    cookie: String = ""
) {
    private val ixbeNiaSDK = IxbeNiaSDK.with(
        MSDK.application,
        "YOUR_IXBENIA_CLIENT_KEY",
        "5.11.0"
    ).apply {
        listener(if (listener != null) IxbeNiaListener(listener) else null)
        bypassAcceptHeader(customAcceptHeader)
        // The logging flag is read once here, so later changes to Logger.isDebugLogEnabled do not
        // reach this instance.
        activateIxbeniaLogger(Logger.isDebugLogEnabled)
        backBehaviour(IxbeNiaSDK.BackBehaviour.GO_BACK)

        // With the default empty cookie, setCookie is skipped.
        if (cookie.isNotEmpty()) {
            setCookie(cookie)
        }
    }

    /**
     * Each call builds a new interceptor, and all of them share this ixbeNiaSDK instance.
     */
    fun interceptor() = IxbeNiaInterceptor(MSDK.application, ixbeNiaSDK)

    fun trackTouchEvent(event: MotionEvent) {
        ixbeNiaSDK.handleTouchEvent(event)
    }

    fun trackEvent(event: IxbeNiaEvent?) {
        ixbeNiaSDK.logEvent(event)
    }

    fun getCookie(): String = ixbeNiaSDK.cookieWithAttributes
}
