/*
 * Wraps the Play Billing client so that each request first awaits a connected client from one
 * lazily created connection. It then runs a single billing call and converts the BillingResult
 * into the SDK's Result. Product queries, the purchase flow, purchase listing, acknowledgement and
 * consumption all pass through connectBillingClient, so a connection failure is returned before
 * any request runs. Purchases finished in the store UI are reported to the listener given to the
 * constructor, not returned by launchBillingFlow. close shuts down the same shared connection.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.payment.model.Product
import com.ixtefen.sdk.android.payment.model.SubscriptionProduct
import kotlinx.coroutines.withContext

/**
 * Just fetch data from google billing service without any other logic
 */
internal class GoogleBillingAPI(onPurchaseUpdate: PurchasesUpdatedListener) {

    /**
     * Built on first use, so constructing this class opens nothing. The listener receives purchase
     * updates for every flow launched through this instance.
     */
    private val connection by lazy { BillingServiceConnection(onPurchaseUpdate) }

    /**
     * Runs block only when the connection yields a client. A connection Failure is returned
     * unchanged, and actionName is used only in the log line.
     */
    private suspend fun <R> connectBillingClient(
        actionName: String = "",
        block: suspend (BillingClient) -> Result<R>
    ): Result<R> =
        when (val clientResult = connection.awaitConnectedBillingClient()) {
            is Result.Success -> {
                Logger.i("performing billing service action $actionName")
                block(clientResult.data)
            }
            is Result.Failure -> clientResult
        }

    suspend fun queryProductDetails(
        @BillingClient.ProductType skuType: String,
        productIds: List<String>
    ): Result<List<Product>> = withContext(MSDKDispatchers.IO) {
        // Builds one query entry per id, all with the same product type, so in-app and
        // subscription ids must be queried in separate calls.
        val queryProductDetailsParamsList: List<QueryProductDetailsParams.Product> = productIds.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(skuType)
                .build()
        }
        val queryParam = QueryProductDetailsParams.newBuilder()
            .setProductList(queryProductDetailsParamsList)
            .build()
        connectBillingClient("queryProduct $skuType") { client ->
            val productDetailsResult = client.queryProductDetails(queryParam)
            if (productDetailsResult.billingResult.isSuccess()) {
                val productDetailsList = productDetailsResult.productDetailsList
                // A successful response with a null or empty list still fails as
                // PRODUCT_NOT_FOUND. Only the cause message tells it apart from a failed query.
                if (productDetailsList.isNullOrEmpty()) {
                    Result.Failure(
                        PaymentError.PRODUCT_NOT_FOUND.withCauseMessage("ProductDetailsList is Empty")
                    )
                } else {
                    // Details that Product.create maps to null are dropped. For example, 3 ids
                    // with one unmapped detail give 2 products, so the result can be shorter than
                    // productIds.
                    Result.Success(productDetailsList.mapNotNull { details -> Product.create(details) })
                }
            } else {
                // Any non-OK response code also becomes PRODUCT_NOT_FOUND, and the code itself is
                // not kept.
                Result.Failure(
                    PaymentError.PRODUCT_NOT_FOUND.withCauseMessage("Query productDetails failed")
                )
            }
        }
    }

    private suspend fun launchBillingFlow(
        activity: Activity,
        accountId: String,
        serverId: Long,
        roleId: Long,
        isOfferPersonalized: Boolean,
        productDetailsParamsList: List<BillingFlowParams.ProductDetailsParams>
    ): Result<String> {
        return connectBillingClient("launchBillingFlow") {
            // Packs both ids into the profile id. For example, serverId 12 and roleId 3456 become
            // "12#3456", which Purchase.profileId later reads back.
            val extraParams = "$serverId#$roleId"
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(accountId)
                .setObfuscatedProfileId(extraParams)
                .setIsOfferPersonalized(isOfferPersonalized)
                .build()
            // OK only means the billing UI was launched. The purchase outcome comes later through
            // the constructor's listener, so SUCCESS here does not mean the item was paid.
            val result = it.launchBillingFlow(activity, billingFlowParams)
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                Result.SUCCESS
            } else {
                // The debug message is appended only when it is not empty. For example, code 3
                // with message "x" gives "code: 3, msg: x", while an empty message leaves just
                // "code: 3".
                Result.Failure(
                    PaymentError.PAYMENT_FAILED.withCauseMessage(
                        "Failed to launch billing flow, code: ${result.responseCode}" +
                                "${result.debugMessage.takeIf { it.isNotEmpty() }?.let { ", msg: $it" }.orEmpty()}"
                    )
                )
            }
        }
    }

    /**
     * Builds a flow for exactly one product. A SubscriptionProduct also needs an offer token, and
     * its standardOffer is the one chosen each time.
     */
    suspend fun launchBillingFlow(
        activity: Activity,
        accountId: String,
        product: Product,
        serverId: Long,
        roleId: Long,
        isOfferPersonalized: Boolean
    ): Result<String> {
        val productDetailsParams =
            BillingFlowParams.ProductDetailsParams.newBuilder().apply {
                setProductDetails(product.productDetails)
                if (product is SubscriptionProduct) {
                    setOfferToken(product.standardOffer.token)
                }
            }.build()
        return launchBillingFlow(
            activity,
            accountId,
            serverId,
            roleId,
            isOfferPersonalized,
            listOf(productDetailsParams)
        )
    }

    /**
     * Any non-OK result counts as unsupported, whatever its cause, and only that case is logged.
     */
    private fun isSubscriptionSupported(client: BillingClient): Boolean {
        val billingResult = client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        val isSupported = billingResult.isSuccess()
        if (!isSupported) {
            Logger.d("GoogleBilling isSubscriptionSupported: ${billingResult.debugMessage}")
        }
        return isSupported
    }

    /**
     * Returns Success with both INAPP and SUBS keys whenever the connection succeeds. A failed or
     * empty query for either type becomes an empty list, so callers cannot tell a failure from
     * having no purchases.
     */
    suspend fun queryAllPurchases(filterAcknowledgePurchases: Boolean = true): Result<Map<String, List<Purchase>>> =
        connectBillingClient("queryAllPurchases") { client ->
            val inAppResult = queryPurchasesByType(client, BillingClient.ProductType.INAPP)
            // The in-app failure is swallowed here, including the failure that
            // queryPurchasesByType returns for an empty list.
            val inAppHistory = (inAppResult as? Result.Success)?.data ?: emptyList()
            // When subscriptions are unsupported, the SUBS query is skipped and SUBS maps to an
            // empty list.
            if (isSubscriptionSupported(client).not()) {
                return@connectBillingClient Result.Success(
                    mapOf(
                        BillingClient.ProductType.INAPP to inAppHistory,
                        BillingClient.ProductType.SUBS to emptyList()
                    )
                )
            }
            val subsResult = queryPurchasesByType(client, BillingClient.ProductType.SUBS)
            // Only subscriptions are reduced to unacknowledged purchases when requested
            val filteredSubsResult = when (subsResult) {
                is Result.Success -> Result.Success(
                    if (filterAcknowledgePurchases) {
                        subsResult.data.filter { !it.isAcknowledged }
                    } else {
                        subsResult.data
                    }
                )
                is Result.Failure -> subsResult
            }
            // A filter that removes every subscription gives Success with an empty list. That ends
            // up the same as a failed SUBS query.
            val subsHistory = (filteredSubsResult as? Result.Success)?.data ?: emptyList()
            return@connectBillingClient Result.Success(
                mapOf(
                    BillingClient.ProductType.INAPP to inAppHistory,
                    BillingClient.ProductType.SUBS to subsHistory
                )
            )
        }

    /**
     * Fails with PRODUCT_NOT_FOUND both when the query fails and when it returns no purchases.
     * Callers that want an empty list must map that failure themselves.
     */
    private suspend fun queryPurchasesByType(
        client: BillingClient,
        @BillingClient.ProductType type: String
    ): Result<List<Purchase>> {
        // The query runs on the IO dispatcher, and its result is handled back on the caller's
        // context.
        val queryPurchaseResult = withContext(MSDKDispatchers.IO) {
            val params = QueryPurchasesParams.newBuilder()
                .setProductType(type)
                .build()
            client.queryPurchasesAsync(params)
        }

        Logger.i("QueryPurchaseResult:$queryPurchaseResult")
        // Only the BillingResult is checked here, and its response code is not kept in the
        // Failure.
        if (queryPurchaseResult.isSuccess().not()) {
            return Result.Failure(
                PaymentError.PRODUCT_NOT_FOUND.withCauseMessage("Query Purchase Failed")
            )
        }
        val purchasesList: List<Purchase> = queryPurchaseResult.purchasesList
        return if (purchasesList.isEmpty()) {
            Result.Failure(
                PaymentError.PRODUCT_NOT_FOUND.withCauseMessage("PurchasesList is empty")
            )
        } else {
            Result.Success(purchasesList)
        }
    }

    /**
     * Acknowledges by purchase token. Any non-OK response gives BILLING_PRODUCT_ACKNOWLEDGE_FAILED
     * without the response code.
     */
    suspend fun acknowledge(purchase: Purchase): Result<String> =
        connectBillingClient("ack") { client ->
            val ackResult = withContext(MSDKDispatchers.IO) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                client.acknowledgePurchase(acknowledgePurchaseParams)
            }
            if (ackResult.isSuccess()) {
                Result.SUCCESS
            } else {
                Result.Failure(PaymentError.Platform.BILLING_PRODUCT_ACKNOWLEDGE_FAILED)
            }
        }

    /**
     * Consumes by purchase token, which lets a one-time product be bought again. A non-OK response
     * is reported as BILLING_PRODUCT_ACKNOWLEDGE_FAILED, the same value acknowledge uses.
     */
    suspend fun consume(purchase: Purchase): Result<String> =
        connectBillingClient("consume") { client ->
            val consumeResult = withContext(MSDKDispatchers.IO) {
                val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                client.consumePurchase(consumeParams)
            }
            if (consumeResult.billingResult.isSuccess()) {
                Result.SUCCESS
            } else {
                Result.Failure(PaymentError.Platform.BILLING_PRODUCT_ACKNOWLEDGE_FAILED)
            }
        }

    /**
     * Delegates to the connection that every request in this class shares.
     */
    fun close() {
        connection.close()
    }
}

/**
 * Only BillingResponseCode.OK counts as success. Every other code, including a user cancel, is
 * treated as failure by the callers above.
 */
private fun BillingResult.isSuccess(): Boolean {
    return this.responseCode == BillingClient.BillingResponseCode.OK
}

/**
 * Judges a purchases query by its BillingResult alone, without looking at the list.
 */
private fun PurchasesResult.isSuccess(): Boolean {
    return billingResult.isSuccess()
}
