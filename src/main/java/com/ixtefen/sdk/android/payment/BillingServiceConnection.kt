/*
 * Keeps one Play Billing client connected on demand and ends its connection only after a quiet
 * period. A caller's request moves to the IO dispatcher, cancels any pending teardown, then loops
 * on the client's connection state until it is CONNECTED. Client creation, the teardown job and
 * its cancellation all run on Main. The whole connect attempt is capped at 10 seconds and
 * otherwise turns into a Failure. close() schedules endConnection 15 seconds later, so a request
 * arriving within that window reuses the live connection.
 */
package com.ixtefen.sdk.android.payment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class BillingServiceConnection(private val onPurchaseUpdate: PurchasesUpdatedListener) {

    // REMARK client will be operated on Main dispatcher
    @Volatile
    private lateinit var client: BillingClient
    /**
     * Included in the Failure's cause message when connecting times out.
     */
    private var billingResult: BillingResult? = null
    /**
     * The pending delayed teardown, or null when none is scheduled; it is cleared on cancel and
     * after the teardown runs.
     */
    private var closeConnectionJob: Job? = null

    /**
     * setup billing connection within timeout, if connect fail then return a Failure
     */
    suspend fun awaitConnectedBillingClient(): Result<BillingClient> {
        return withContext(MSDKDispatchers.IO) {
            // If CONNECTED is not reached in time, the block is cancelled at its next suspension
            // point and yields null, which the elvis turns into a Failure.
            withTimeoutOrNull(TimeUnit.SECONDS.toMillis(10)) {
                // a termination scheduled by close() runs 15 sec later,
                // so cancel it before connecting again
                cancelExistingConnectionTerminationJob()

                establishConnection()

                Result.Success(client)
            } ?: Result.Failure(PaymentError.CONNECT_BILLING_SERVICE_FAILED.withCauseMessage(billingResult.toString()))
        }
    }

    // suspend until BillingClient is created and connected successfully
    // if anything failed, it can still recover on next call
    private suspend fun establishConnection() {
        ensureBillingClient()

        // The loop ends only on CONNECTED or on cancellation by the caller's timeout. CONNECTING
        // is polled every 100 ms. CLOSED gets a fresh instance whose state the next pass inspects.
        // Any other state starts a connection.
        while (true) {
            if (client.connectionState == BillingClient.ConnectionState.CONNECTED) {
                return
            }

            when (client.connectionState) {
                BillingClient.ConnectionState.CONNECTING -> {
                    delay(100)
                }
                BillingClient.ConnectionState.CLOSED -> {
                    createBillingClient() // recreate
                }
                else -> {
                    connect()
                }
            }

        }
    }

    // create new client if absent
    private suspend fun ensureBillingClient() {
        withContext(Dispatchers.Main) {
            // Checked on Main, like every other write to the client, so two callers cannot both
            // see it missing.
            if (!this@BillingServiceConnection::client.isInitialized) {
                createBillingClient()
            }
        }
    }

    private suspend fun createBillingClient() {
        withContext(Dispatchers.Main) {
            Logger.i("creating new BillingClient instance")
            client = BillingClient
                .newBuilder(MSDK.application /*ensure it's ApplicationContext*/)
                .setListener(onPurchaseUpdate)
                .enablePendingPurchases()
                .build()
        }
    }

    // try a few times to connect, with a growing delay between attempts
    private suspend fun connect() {
        Logger.i("establishing connection")

        // Up to five attempts, waiting 0, 500, 1000, 1500 and 2000 ms after each failure. If all
        // fail it still returns, and the caller's loop calls it again.
        for (i in 0 until 5) {
            val result = startConnect()
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                break
            }
            result.debugMessage?.takeIf { it.isNotEmpty() }?.let {
                Logger.i(it)
            }
            delay(500L * i)
        }
    }

    /**
     * init connection with a suspendCancellableCoroutine
     */
    private suspend fun startConnect() = suspendCancellableCoroutine<BillingResult> { cont ->
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // The listener can fire again later, for example on a disconnect after setup, and
                // resuming a continuation twice throws.
                if (cont.isActive) cont.resume(result)
            }
            // A disconnect is reported as an ERROR result, so connect() treats it as a failed
            // attempt.
            override fun onBillingServiceDisconnected() {
                val result = BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                    .build()
                if (cont.isActive) cont.resume(result)
            }
        })
    }

    /**
     * try to close connection by scheduling async function
     */
    fun close() {
        // Returns immediately. With no client ever created, there is nothing to end.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            if (!this@BillingServiceConnection::client.isInitialized) {
                return@launch
            }
            cancelExistingConnectionTerminationJob()
            // Any earlier teardown was cancelled just above, so at most one is pending at a time.
            closeConnectionJob = launch(Dispatchers.Main.immediate) {
                delay(TimeUnit.SECONDS.toMillis(15))
                Logger.i("terminating connection ${closeConnectionJob?.toString() ?: ""}")
                client.endConnection()
                closeConnectionJob = null
            }
            Logger.i("trigger delayed billing connection termination ${closeConnectionJob?.toString() ?: ""}")
        }
    }

    // cancel the job if present
    private suspend fun cancelExistingConnectionTerminationJob() {
        // Runs on Main, like close(), so reading, cancelling and clearing the job cannot
        // interleave with close() scheduling a new one.
        withContext(Dispatchers.Main) {
            val job = closeConnectionJob
            if (job != null) {
                job.cancel()
                closeConnectionJob = null
                Logger.i("cancel delayed connection terminate action $job")
            }
        }
    }
}
