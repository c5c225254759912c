/*
 * Supplies a new GooglePaymentMediator each time the base initializer asks for one.
 */
package com.ixtefen.sdk.android.payment

class GooglePaymentInitializer : PaymentMediatorInitializer() {
    override fun getMediatorInstance(): PaymentMediator {
        return GooglePaymentMediator()
    }
}
