/*
 * Captcha callbacks with no-op defaults, so implementers override only those they need.
 */
package com.ixtefen.sdk.android.ixbenia

interface OnIxbeNiaListener {
    fun onError(errorCode: Int, error: String?) {}
    fun onCancelled() {}
    fun onDismissed() {}
    fun onSuccess() {}
}
