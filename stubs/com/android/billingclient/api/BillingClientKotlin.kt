// Stand-in for Google Play Billing's Kotlin extensions (com.android.billingclient:billing-ktx, not
// served here): the suspend forms the SDK calls, over the stand-in BillingClient.
@file:JvmName("BillingClientKotlinKt")
package com.android.billingclient.api

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

data class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

data class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)

suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult =
    suspendCancellableCoroutine { c -> queryProductDetailsAsync(params) { r, list -> c.resume(ProductDetailsResult(r, list)) } }

suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult =
    suspendCancellableCoroutine { c -> queryPurchasesAsync(params) { r, list -> c.resume(PurchasesResult(r, list)) } }

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    suspendCancellableCoroutine { c -> acknowledgePurchase(params) { r -> c.resume(r) } }

suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult =
    suspendCancellableCoroutine { c -> consumeAsync(params) { r, token -> c.resume(ConsumeResult(r, token)) } }
