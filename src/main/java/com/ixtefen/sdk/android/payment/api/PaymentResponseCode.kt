/*
 * Groups integer payment response codes as compile-time constants in the companion of an
 * annotation class that is kept at runtime, where reflection can see it.
 */
package com.ixtefen.sdk.android.payment.api

@Retention(AnnotationRetention.RUNTIME)
internal annotation class PaymentResponseCode {
    companion object {
        const val ERROR_SUBS_BINDING = 3001
        const val ERROR_SUBS_GET_DETAILS = 3002
        const val ERROR_INIT_EVENT_NOT_ELIGIBLE = 4002
        const val ERROR_CANCEL_EVENT = 4003
        const val ERROR_DISPLAY_RESULT = 2000
        const val PENDING_TRANSACTION = 3
    }
}
