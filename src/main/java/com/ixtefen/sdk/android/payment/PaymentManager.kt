/*
 * Keeps a billing gateway connected on demand and closes it after idle time. connectWithTimeout
 * switches to the main dispatcher, cancels any pending disconnect, then loops until the gateway
 * reports CONNECTED, returning the gateway or a failure. scheduleTermination disconnects after 15
 * seconds unless a later connect call cancels it first. The gateway and the pending termination
 * job are shared state, both touched from Main.immediate coroutines.
 */
package com.ixtefen.sdk.android.payment

import app.billing.purchase.PaymentGateway
import app.callback.Result2
import app.net.helpers.withMessage
import com.android.billingclient.api.PurchasesUpdatedListener as PurchasesFetchCallback
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import v1.Logger2

class PaymentManager private constructor(
    private val onPurchaseUpdate: PurchasesFetchCallback
) {
    private var gateway: PaymentGateway = createClient()

    private var billingResult: BillingResult? = null

    private var delayedTerminate: Job? = null

    suspend fun connectWithTimeout(): Result2<PaymentGateway> {
        return withContext(Dispatchers.Main.immediate) {
            // If connecting takes over 10 seconds the block yields null and the Failure branch
            // runs; this bound is what keeps the retry loops below from running forever.
            withTimeoutOrNull(TimeUnit.SECONDS.toMillis(10)) {
                // Cancelled first so a pending disconnect cannot close the gateway while it is
                // being connected.
                cancelDelayedTerminate()
                ensureConnected()

                Result2.Success(gateway)
            } ?: run {
                Result2.Failure(
                    withMessage(
                        PaymentErrors.BILLING_CONNECTION_FAILED,
                        billingResult.toString()
                    )
                )
            }
        }
    }

    fun scheduleTermination() {
        GlobalScope.launch(Dispatchers.Main.immediate) {
            // A termination already pending is left as it is, so repeated calls do not push the
            // 15-second deadline back.
            if (delayedTerminate?.isActive == true) return@launch

            delayedTerminate = launch(Dispatchers.Main.immediate) {

                delay(TimeUnit.SECONDS.toMillis(15))

                Logger2.log("terminating connection " + (delayedTerminate?.toString() ?: ""))
                gateway.disconnect()

                // Cleared so the next scheduleTermination call starts a new timer.
                delayedTerminate = null
            }

            Logger2.log("trigger delayed billing connection termination " + (delayedTerminate?.toString() ?: ""))
        }
    }

    private fun cancelDelayedTerminate() {
        delayedTerminate?.let {
            it.cancel()
            delayedTerminate = null

            Logger2.log("cancel delayed connection terminate action $it")
        }
    }

    private suspend fun establishConnection() {
        Logger2.log("establishing connection")

        // Up to five attempts, waiting 500 ms longer after each failed one.
        var retry = 4
        var result = gateway.connect()

        // Trace: waits of 500, 1000, 1500 and 2000 ms come before attempts two to five; after the
        // fifth failure retry is 0, so the loop breaks without waiting and ensureConnected calls
        // this again.
        while (result.responseCode != BillingClient.BillingResponseCode.OK) {
            result.debugMessage?.takeIf { it.isNotEmpty() }?.let {
                Logger2.log(it)
            }

            if (retry > 0) delay(500L * (5 - retry))

            if (retry-- <= 0) {
                break
            }

            result = gateway.connect()
        }
    }

    private fun createClient(): PaymentGateway {
        Logger2.log("creating new BillingClient instance")
        return GoogleBillingClient.createClient(onPurchaseUpdate)
    }


    private suspend fun ensureConnected() {
        while (gateway.connectionState != BillingClient.ConnectionState.CONNECTED) {
            when (gateway.connectionState) {
                // Another attempt is in progress, so poll every 100 ms.
                BillingClient.ConnectionState.CONNECTING -> delay(100L)
                BillingClient.ConnectionState.CLOSED -> {
                    // A closed client is replaced rather than reconnected, and the next pass
                    // checks the new one's state.
                    gateway = createClient()
                }
                else -> {
                    establishConnection()
                }
            }
        }
    }

    companion object {
        fun create(onPurchaseUpdate: PurchasesFetchCallback): PaymentManager {
            return PaymentManager(onPurchaseUpdate)
        }
    }

}
