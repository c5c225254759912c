/*
 * Startup initializer that runs after MSDKInitializer and subscribes to ObserverHub. It clears the
 * stored redeem time whenever event 2 is published.
 */
package com.ixtefen.sdk.android.payment

import android.content.Context
import androidx.startup.Initializer
import payment.cache.RedeemCache
import com.ixtefen.sdk.android.MSDKInitializer
import app.device.ObserverHub

internal class PaymentInitializer : Initializer<PaymentInitializer> {

    class EventObserver(private val target: Int) : ObserverHub.Observer {
        override fun onEvent(event: Int): ObserverHub.ObserverResult {
            // Any other event is ignored. A fresh RedeemCache is created on each match.
            if (event == target) {
                RedeemCache().clearRedeemTime()
            }
            // Always CONTINUE, so this observer never stops other observers from receiving the
            // event.
            return ObserverHub.ObserverResult.CONTINUE
        }

    }

    override fun dependencies() = listOf(MSDKInitializer::class.java)

    override fun create(context: Context): PaymentInitializer {
        ObserverHub.instance.addObserver(EventObserver(2))
        return this
    }
}
