/*
 * Bridges IxbeNia SDK callbacks to a GooglePaymentProvider. The cancel, dismiss and success
 * captcha events each run the SDK base handler first, then the matching provider method.
 */
package ixbenia

import co.ixbenia.sdk.IxbeNiaSDKListener
import com.ixtefen.sdk.android.ixbenia.OnIxbeNiaListener as GooglePaymentProvider

/**
 * Forwards IxbeNia SDK listener events to a [GooglePaymentProvider].
 */
class IxbeNiaListenerAdapter(private val listener: GooglePaymentProvider) :
    IxbeNiaSDKListener() {

    override fun onCaptchaCancelled() {
        super.onCaptchaCancelled()
        listener.onCancelled()
    }

    override fun onCaptchaDismissed() {
        super.onCaptchaDismissed()
        listener.onDismissed()
    }

    override fun onCaptchaSuccess() {
        super.onCaptchaSuccess()
        listener.onSuccess()
    }

    /**
     * The code and a possibly null message pass through unchanged, and no base handler runs here.
     */
    override fun onError(code: Int, message: String?) {
        listener.onError(code, message)
    }
}
