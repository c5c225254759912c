/*
 * Wraps the platform billing client as a PaymentGateway, turning its callback and suspend APIs
 * into suspend functions with uniform results. Callback calls (connect, queryCountryCode) are
 * bridged with suspendCancellableCoroutine, which resumes once with whatever the client reports.
 * Query, consume and acknowledge calls go through runWithRetry, which runs them on the IO
 * dispatcher and repeats some failures. Each is wrapped in a BillingCallResult so its response
 * code can be read the same way, and the raw data is cast back at the caller. Purchase updates
 * reach the listener given to createClient, not these methods.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.ConsumeResult as ConsumeData
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.GetBillingConfigParams as DefaultParams
import com.android.billingclient.api.ProductDetailsResult as ProductDetailsData
import com.android.billingclient.api.BillingClientStateListener as PurchaseCallback
import com.android.billingclient.api.PurchasesResult as PurchasesData
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.PurchasesUpdatedListener as PurchasesFetchCallback
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync as queryPurchasesByType
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import app.callback.Result2
import app.callback.SdkCore
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import app.billing.purchase.PaymentGateway
import app.net.helpers.withMessage
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import v1.Logger2
import app.payment.billing.BillingProduct
import app.payment.billing.SubscriptionProduct
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume

class GoogleBillingClient(private val client: BillingClient) : PaymentGateway {

    companion object {
        /**
         * Builds the client on SdkCore.application with pending purchases enabled for one-time
         * products; the listener receives every purchase update the client reports.
         */
        fun createClient(onPurchaseUpdate: PurchasesFetchCallback): PaymentGateway {
            val client = BillingClient.newBuilder(SdkCore.application).setListener(onPurchaseUpdate)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build()
            return GoogleBillingClient(client)
        }
    }

    /**
     * Gives runWithRetry one responseCode to test across four unrelated result types. Each
     * subclass keeps the raw result in data, so the caller's cast back to that type matches what
     * its block returned.
     */
    private sealed class BillingCallResult {
        abstract val responseCode: Int
        abstract val data: Any

        class PurchasesResult(override val data: PurchasesData) : BillingCallResult() {
            override val responseCode: Int
                get() = data.billingResult.responseCode
        }

        class ProductDetailsResult(override val data: ProductDetailsData) :
            BillingCallResult() {
            override val responseCode: Int
                get() = data.billingResult.responseCode
        }

        class AcknowledgeResult(override val data: BillingResult) : BillingCallResult() {
            override val responseCode: Int
                get() = data.responseCode
        }

        class ConsumeResult(override val data: ConsumeData) : BillingCallResult() {
            override val responseCode: Int
                get() = data.billingResult.responseCode
        }
    }

    // Runs the call up to five times, retrying only on transient response codes.
    private suspend fun runWithRetry(
        message: String,
        block: suspend () -> BillingCallResult
    ): Any {
        var round = 0
        // Only these response codes are retried; OK or any other code ends the loop at once.
        val errorsNeedRetrying = setOf(6, -1, 2, 3, 12)
        // The first attempt runs before the loop, so a call that succeeds at once costs no delay.
        var result = withContext(IoDispatchers.IO) { block.invoke() }
        while (true) {
            Logger2.log("$message , round ${round + 1}, response: ${result.responseCode}")
            // round < 4 caps retries at four, giving five attempts in all.
            if (result.responseCode != BillingClient.BillingResponseCode.OK && round < 4 && result.responseCode in errorsNeedRetrying) {
                // Waits before each retry, growing by 200 ms: 0, 200, 400 and 600 ms for rounds 0
                // to 3.
                delay(round * 200L)
                round++
                if (round >= 5) {
                    break
                }
                result = withContext(IoDispatchers.IO) {
                    block.invoke()
                }
            } else {
                break
            }
        }
        // Only the data is returned, so the final response code, success or not, must be read by
        // the caller from that data.
        return result.data
    }

    /**
     * Returns the billing result together with the config the client handed back. The isActive
     * check and the caught IllegalStateException keep a late or repeated callback from resuming
     * the continuation twice.
     */
    override suspend fun queryCountryCode() = suspendCancellableCoroutine<Pair<BillingResult, BillingConfig?>> { continuation ->
        client.getBillingConfigAsync(DefaultParams.newBuilder().build()) { result, purchases ->
            val pair = result to purchases
            if (continuation.isActive) {
                try {
                    continuation.resume(pair)
                } catch (e: IllegalStateException) {
                    // already resumed
                }
            }
        }
    }

    /**
     * Suspends until the first connection outcome and returns it as a BillingResult.
     */
    override suspend fun connect() = suspendCancellableCoroutine<BillingResult> { continuation ->
        client.startConnection(object : PurchaseCallback {
            // Shared by both callbacks, so only the first of setup-finished or disconnected
            // resumes the caller; every later callback is ignored.
            private val consumed = AtomicBoolean(false)

            override fun onBillingSetupFinished(result: BillingResult) {
                if (consumed.compareAndSet(false, true)) {
                    if (continuation.isActive) {
                        try {
                            continuation.resume(result)
                        } catch (e: IllegalStateException) {
                            // already resumed
                        }
                    }
                }
            }

            // A disconnect before setup finishes is reported as a built BillingResult with code
            // ERROR, so callers see one result type either way.
            override fun onBillingServiceDisconnected() {
                if (consumed.compareAndSet(false, true)) {
                    val result = BillingResult.newBuilder().apply {
                        setResponseCode(BillingClient.BillingResponseCode.ERROR)
                    }.build()
                    if (continuation.isActive) {
                        try {
                            continuation.resume(result)
                        } catch (e: IllegalStateException) {
                            // already resumed
                        }
                    }
                }
            }
        })
    }

    /**
     * Retried through runWithRetry; the cast holds because the block always wraps PurchasesData.
     */
    override suspend fun queryPurchasesByType(productType: String) =
        runWithRetry("querying purchases with $productType") {
            BillingCallResult.PurchasesResult(
                data = client.queryPurchasesByType(
                    QueryPurchasesParams.newBuilder().setProductType(productType).build()
                )
            )
        } as PurchasesData


    /**
     * Consumes by purchase token only; the product list joined with commas is used just in the log
     * message.
     */
    override suspend fun consume(purchase: Purchase) =
        runWithRetry("consuming ${purchase.products.joinToString(",")}") {
            BillingCallResult.ConsumeResult(
                client.consumePurchase(
                    ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken).build()
                )
            )
        } as ConsumeData

    /**
     * Read straight from the client on each access, without caching.
     */
    override val connectionState: Int
        get() = client.connectionState

    /**
     * Every id in ids is requested with the same skuType, so one call cannot mix product types.
     */
    override suspend fun queryProductDetails(skuType: String, ids: List<String>) =
        runWithRetry("querying product details with skuType: $skuType and ids: $ids") {
            BillingCallResult.ProductDetailsResult(
                data = client.queryProductDetails(
                    QueryProductDetailsParams.newBuilder().setProductList(ids.map { id ->
                        QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(skuType).build()
                    }).build()
                )
            )
        } as ProductDetailsData

    /**
     * Acknowledges by purchase token and returns the final BillingResult after any retries.
     */
    override suspend fun acknowledge(purchase: Purchase) =
        runWithRetry("acknowledging ${purchase.products.joinToString(",")}") {
            BillingCallResult.AcknowledgeResult(client.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken).build()
            ))
        } as BillingResult

    /**
     * Calls isFeatureSupported directly, with no retry and no dispatcher switch. Only OK yields
     * true; any other code is logged with its debug message.
     */
    override suspend fun isSubscriptionSupported(skuType: String): Boolean {
        val result = client.isFeatureSupported(skuType)
        return (result.responseCode == BillingClient.BillingResponseCode.OK)
            .also {
                if (!it) {
                    Logger2.log("GoogleBilling isSubscriptionSupported: ${result.debugMessage}")
                }
            }
    }

    override suspend fun launchBillingFlow2(
        activity: Activity, oldId: String, product: BillingProduct,
        uid: Long, appId: Long, prorate: Boolean,
    ): Result2<String> {
        // The offer token is added only for SubscriptionProduct; other products are sent with
        // their details alone.
        val productBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product.productDetails)
        if (product is SubscriptionProduct) {
            productBuilder.setOfferToken(product.offerDetails.offerToken)
        }

        // uid and app id travel with the purchase as "uid#appId"
        val extras = "$uid#$appId"
        // oldId goes in as the account id and extras as the profile id. The prorate flag is passed
        // as the personalized-offer flag.
        val params: BillingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productBuilder.build()))
            .setObfuscatedAccountId(oldId).setObfuscatedProfileId(extras).setIsOfferPersonalized(prorate).build()

        // The result only tells whether the flow was launched; the purchase outcome arrives
        // through the update listener.
        val billingResult = client.launchBillingFlow(activity, params)

        return if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Result2.success
        } else {
            val responseCode = billingResult.responseCode
            // An empty debug message is treated as absent, so it adds no empty msg part to the
            // error.
            val debugMessage = billingResult.debugMessage?.takeIf { it.isNotEmpty() }
            // For code 3 with no debug message this gives "Failed to launch billing flow, code:
            // 3"; a message "x" would add ", msg: x".
            val responseString = "Failed to launch billing flow, code: $responseCode" +
                    debugMessage?.let { ", msg: $it" }.orEmpty()
            Result2.Failure(PaymentErrors.PAYMENT_FAILED.withMessage(responseString))
        }
    }

    /**
     * Ends the connection; connect must be called again before further calls can succeed.
     */
    override fun disconnect() {
        client.endConnection()
    }

}
