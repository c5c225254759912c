/*
 * Adds small Play Billing helpers: choosing a product type for a payment item, and reading a
 * purchase's pending state and the account and profile ids stored on it.
 */
@file:JvmName("GoogleBillingServiceKt")

package com.ixtefen.sdk.android.payment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import app.payment.billing.PaymentItem as Denomination

internal val Denomination.skuType: String
    get() = if (hasSubscription()) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP

internal val Purchase.isPending: Boolean
    get() = purchaseState == Purchase.PurchaseState.PENDING

internal val Purchase.accountId: String?
    get() = accountIdentifiers?.obfuscatedAccountId

/**
 * For purchases launched through GoogleBillingAPI, this holds the serverId#roleId string.
 */
internal val Purchase.profileId: String?
    get() = accountIdentifiers?.obfuscatedProfileId
