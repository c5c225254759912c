/*
 * Runs Play billing operations through a lazily created PaymentManager and turns each outcome into
 * a Result2. Every public call goes through performBillingAction, which first connects with a
 * timeout and then runs its block on the connected PaymentGateway. Product queries try "inapp"
 * before "subs", and queryAllPurchases merges both purchase types into a single map. The listener
 * given to the constructor reaches PaymentManager.create only when service is first read, and
 * disconnect also reads it, so calling disconnect first still creates the manager.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import com.android.billingclient.api.PurchasesUpdatedListener as PurchasesFetchCallback
import app.callback.Result2
import com.android.billingclient.api.Purchase
import app.net.helpers.withMessage
import v1.Logger2
import msdk.ErrorCodes
import app.payment.billing.BillingProduct
import purchase.BillingResults
import app.billing.purchase.PaymentGateway
import app.billing.purchase.PurchaseResultDispatcher

class PaymentBillingClient(
    listener: PurchasesFetchCallback
) {
    /**
     * Kotlin's default lazy is synchronized, so one manager is shared by all callers however many
     * threads reach it first.
     */
    private val clientLazy = lazy {
        createBillingService(listener)
    }

    private fun createBillingService(listener: PurchasesFetchCallback): PaymentManager {
        return PaymentManager.create(listener)
    }

    private val service: PaymentManager
        get() = clientLazy.value

    /**
     * The tag is used only in the log line. A connection failure is returned as-is before the
     * block runs and is not logged.
     */
    private suspend fun <T> performBillingAction(tag: String = "", block: suspend PaymentGateway.() -> Result2<T>): Result2<T> {
        val gatewayResult = service.connectWithTimeout()

        val result = when(gatewayResult) {
            is Result2.Success -> gatewayResult.data.block()
            is Result2.Failure -> return gatewayResult
        }

        Logger2.log("performing billing service action $tag, with result $result")
        return result
    }

    fun disconnect() {
        service.scheduleTermination()
    }

    suspend fun acknowledgePurchase(purchase: Purchase): Result2<*> = performBillingAction(tag = "ack") {
        val result = acknowledge(purchase)

        if(BillingResults.isSuccess(result)) {
            Result2.success
        } else {
            Result2.Failure(PaymentErrors.GoogleBillingErrors.PRODUCT_ACKNOWLEDGE_FAILED)
        }
    }

    suspend fun consumePurchase(purchase: Purchase): Result2<*> = performBillingAction(tag = "consume") {
        // A failed consume reports the same error code as a failed acknowledge.
        val result = consume(purchase).billingResult

        if(BillingResults.isSuccess(result)) {
            Result2.success
        } else {
            Result2.Failure(PaymentErrors.GoogleBillingErrors.PRODUCT_ACKNOWLEDGE_FAILED)
        }
    }

    suspend fun queryCountryCode() = performBillingAction {
        // This resolves to the gateway's queryCountryCode, not this method, because the lambda
        // receiver's members take precedence. It yields the billing result paired with a nullable
        // country-code holder.
        val (responseResult, countryCodeOrNull) = queryCountryCode()

        // Only response code 0 with a non-null holder counts as success. Anything else becomes
        // UNKNOWN_ERROR carrying the billing error message.
        if (responseResult.responseCode != 0 || countryCodeOrNull == null) {
            Result2.Failure(
                msdk.ErrorCodes.UNKNOWN_ERROR.withMessage(
                    BillingResults.errorMessage(
                        responseResult
                    )
                )
            )
        } else if(countryCodeOrNull.countryCode.isEmpty()) {
            Result2.Failure(msdk.ErrorCodes.UNKNOWN_ERROR.withMessage("country code is empty"))
        } else {
            Result2.Success(countryCodeOrNull.countryCode)
        }
    }

    companion object {
        fun createClient(onPurchaseUpdate: PurchaseResultDispatcher) = PaymentBillingClient(onPurchaseUpdate)
    }

    suspend fun launchBillingFlow(
        activity: Activity,
        type: String,
        productDetails: BillingProduct,
        offerIndex: Long,
        quantity: Long,
        forUpgrade: Boolean,
    ) = performBillingAction("launchBillingFlow") {
        launchBillingFlow2(activity, type, productDetails, offerIndex, quantity, forUpgrade)
    }

    suspend fun queryAllPurchases(
        filterUnAck: Boolean = true
    ) = performBillingAction("queryAllPurchases") {

        // This calls the outer wrapper, so it opens its own nested connection. Because the wrapper
        // fails on an empty list, both "no purchases" and "query failed" become an empty list
        // here.
        val inapp = this@PaymentBillingClient.queryPurchasesByType("inapp").let {
            if (it is Result2.Success) {
                it.data as List<Purchase>
            } else {
                listOf()
            }
        }
        // Only subscription purchases are filtered down to the unacknowledged ones.
        val subscription = if(isSubscriptionSupported("subscriptions")) {
            this@PaymentBillingClient.queryPurchasesByType("subs").let {
                if (it is Result2.Success) {
                    it.data as List<Purchase>
                } else {
                    listOf()
                }
            }.let { list ->
                if (filterUnAck) {
                    list.filter { !it.isAcknowledged }
                } else {
                    list
                }
            }
        } else {
            listOf()
        }
        // This always succeeds, even when both sub-queries failed.
        Result2.Success(
            mapOf(
                "inapp" to inapp,
                "subs" to subscription
            )
        )
    }

    // Falls back to subscription products when the in-app query fails.
    suspend fun queryProducts(productIds: List<String>): Result2<List<BillingProduct>> {
        var result = queryProductDetails("inapp", productIds)

        if(result is Result2.Failure) {
            // Any in-app failure, including "not found", triggers the subs query. That result is
            // then returned whatever it is, so the in-app error message is lost.
            result = queryProductDetails("subs", productIds)
        }
        return result
    }

    suspend fun queryProductDetails(type: String, productIds: List<String>) = performBillingAction("queryProduct $type") {
        // The block receiver's queryProductDetails is called here, not this method.
        queryProductDetails(type, productIds).run {
            if(BillingResults.isSuccess(billingResult)) {
                productDetailsList.let { list ->
                    if (!list.isNullOrEmpty()) {
                        // mapNotNull drops any detail for which BillingProduct.create returns
                        // null. A non-empty list can therefore still produce Success with an empty
                        // list.
                        Result2.Success(
                            list.mapNotNull { detail ->
                                BillingProduct.create(
                                    detail
                                )
                            }
                        )
                    } else {
                        Result2.Failure(PaymentErrors.PRODUCT_NOT_FOUND.withMessage("ProductDetailsList is Empty"))
                    }
                }
            }else {
                Result2.Failure(PaymentErrors.PRODUCT_NOT_FOUND.withMessage("Query productDetails failed"))
            }
        }
    }

    suspend fun queryPurchasesByType(type: String) = performBillingAction("queryPurchasesByType $type") {
        queryPurchasesByType(type).run {
            Logger2.log("QueryPurchaseResult:" + this)
            // An empty purchase list is reported as PRODUCT_NOT_FOUND. Callers can tell it apart
            // from a failed query only by the message: "PurchasesList is empty" versus "Query
            // Purchase Failed".
            if (BillingResults.isQuerySuccess(this)) {
                val purchases = purchasesList

                if(purchases.isEmpty()) {
                    Result2.Failure(PaymentErrors.PRODUCT_NOT_FOUND.withMessage("PurchasesList is empty"))
                } else {
                    Result2.Success(purchases)
                }
            } else {
                Result2.Failure(PaymentErrors.PRODUCT_NOT_FOUND.withMessage("Query Purchase Failed"))
            }
        }
    }
}
