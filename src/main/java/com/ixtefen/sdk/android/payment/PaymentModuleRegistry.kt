package com.ixtefen.sdk.android.payment

import android.app.Activity
import app.payment.billing.PaymentDetails as PaymentInfoRequestParams

object PaymentModuleRegistry {

    /**
     * Assigned by the payment module that opens the payment UI (confirmPayment), before it starts
     * the launcher. Reading it earlier throws.
     */
    lateinit var paymentMediator: AbstractPaymentModule
    /**
     * Optional. It stays null unless something registers a launcher.
     */
    var paymentUILauncher: PaymentUILauncher? = null

    interface PaymentUILauncher {
        fun start(
            activity: Activity,
            transactionKey: String,
            title: String,
            params: PaymentInfoRequestParams
        )
    }
}
