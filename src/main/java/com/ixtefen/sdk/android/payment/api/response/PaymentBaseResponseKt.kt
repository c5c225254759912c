/*
 * Passes a Retrofit response through unwrap, then checks the payment result code; accepted bodies
 * go through a transform, and other codes become a server error.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import retrofit2.Response

internal fun <T : PaymentBaseResponse, R> Response<T>.unwrapPaymentResponse(transform: T.() -> R): R {
    return unwrap {
        // result codes 0 and 3 are both accepted as a usable response
        when (it.code) {
            0,
            3 -> {
                it.transform()
            }
            else -> throw CommonError.SERVER_ERROR.withCauseMessage(
                "code: ${it.code}, error: ${it.error}",
            )
        }
    }
}

internal fun <T : PaymentBaseResponse> Response<T>.unwrapPaymentResponse(): T {
    // Identity transform: returns the code-checked body itself.
    return unwrapPaymentResponse { this }
}
