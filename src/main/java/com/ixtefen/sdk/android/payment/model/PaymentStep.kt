/*
 * Defines a source-only annotation for Int values holding a payment step, along with eight step
 * constants numbered 0 to 7, from NOT_STARTED to CONSUME; nothing checks the annotation at
 * runtime.
 */
package com.ixtefen.sdk.android.payment.model

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION,
        AnnotationTarget.PROPERTY,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.LOCAL_VARIABLE)
annotation class PaymentStep {

    companion object {
        const val NOT_STARTED: Int = 0

        const val INITIATE_PAYMENT: Int = 1

        const val QUERY_DETAILS: Int = 2

        const val CHECK_ELIGIBILITY: Int = 3

        const val LAUNCH_PAYMENT: Int = 4

        const val RECEIVE_RESULTS: Int = 5

        const val COMMIT: Int = 6

        const val CONSUME: Int = 7
    }
}
