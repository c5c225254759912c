/*
 * At app startup, installs PaymentUILauncherImpl as the registry's payment UI launcher. The
 * declared dependency makes androidx.startup run MSDKInitializer before this assignment.
 */
package com.ixtefen.sdk.android.payment.ui

import android.content.Context
import androidx.startup.Initializer
import com.ixtefen.sdk.android.MSDKInitializer
import com.ixtefen.sdk.android.payment.PaymentModuleRegistry

class PaymentUILauncherInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        PaymentModuleRegistry.paymentUILauncher = PaymentUILauncherImpl()
    }

    override fun dependencies(): List<Class<out Initializer<*>>?> {
        return listOf(MSDKInitializer::class.java)
    }

}
