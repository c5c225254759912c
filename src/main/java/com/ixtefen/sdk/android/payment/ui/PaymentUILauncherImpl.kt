/*
 * Serves as the registry's payment UI launcher by passing every start request, with its activity,
 * transaction key, title and payment details unchanged, to DenominationActivity.start.
 */
package com.ixtefen.sdk.android.payment.ui

import android.app.Activity
import com.ixtefen.sdk.android.payment.PaymentModuleRegistry
import app.payment.billing.PaymentDetails as PaymentInfoRequestParams

class PaymentUILauncherImpl : PaymentModuleRegistry.PaymentUILauncher {
    override fun start(
        activity: Activity,
        transactionKey: String,
        title: String,
        params: PaymentInfoRequestParams
    ) {
        DenominationActivity.start(activity, transactionKey, title, params)
    }
}
