/*
 * Startup hook that stores a subclass-supplied payment mediator in PaymentModuleRegistry once
 * MSDKInitializer has run; each instance also clears the redeem cache on logouts whose flag is
 * true.
 */
package com.ixtefen.sdk.android.payment

import android.content.Context
import androidx.startup.Initializer
import com.ixtefen.sdk.android.MSDKInitializer
import com.ixtefen.sdk.android.login.AccountManagerInternal
import com.ixtefen.sdk.android.payment.storage.RedeemCache

abstract class PaymentMediatorInitializer : Initializer<Unit> {

    abstract fun getMediatorInstance(): PaymentMediator

    /**
     * Runs per constructed instance, so each instance registers another logout listener.
     */
    init {
        AccountManagerInternal.addOnLogoutListener { shouldClearAAT ->
            if (shouldClearAAT) {
                RedeemCache().clearRedeemCache()
            }
        }
    }

    override fun create(context: Context) {
        PaymentModuleRegistry.paymentMediator = getMediatorInstance()
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(MSDKInitializer::class.java)
    }
}
