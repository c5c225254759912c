/*
 * Handles every proxied call by doing nothing and returning Unit, whatever the method or
 * arguments.
 */
package com.ixtefen.sdk.android.share.handler

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

internal object NoOpInvocationHandler : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method?, args: Array<out Any?>?) {
    }
}
