package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.ixtefen.sdk.android.payment.model.PaymentInfoRequestParams

object PaymentModuleRegistry {

    /**
     * Assigned only by PaymentMediatorInitializer.create(). Reading it earlier throws.
     */
    lateinit var paymentMediator: PaymentMediator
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
