package com.ixtefen.sdk.android.ixbenia

import co.ixbenia.sdk.IxbeNiaSDKListener

/**
 * Forwards IxbeNia SDK callbacks to an OnIxbeNiaListener. The captcha callbacks run the base
 * handling first; errors skip it.
 */
class IxbeNiaListener(private val onIxbeNiaListener: OnIxbeNiaListener) :
    IxbeNiaSDKListener() {

    override fun onError(errorCode: Int, error: String?) {
        onIxbeNiaListener.onError(errorCode, error)
    }

    override fun onCaptchaCancelled() {
        super.onCaptchaCancelled()
        onIxbeNiaListener.onCancelled()
    }

    override fun onCaptchaDismissed() {
        super.onCaptchaDismissed()
        onIxbeNiaListener.onDismissed()
    }

    override fun onCaptchaSuccess() {
        super.onCaptchaSuccess()
        onIxbeNiaListener.onSuccess()
    }

}
