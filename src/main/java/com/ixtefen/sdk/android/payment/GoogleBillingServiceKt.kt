@file:JvmName("GoogleBillingServiceKt")

package com.ixtefen.sdk.android.payment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.payment.model.Denomination

/**
 * Subscriptions map to SUBS; every other denomination is INAPP.
 */
internal val Denomination.skuType: String
    get() = if (isSubscription) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP

internal val Purchase.isPending: Boolean
    get() = purchaseState == Purchase.PurchaseState.PENDING

internal val Purchase.accountId: String?
    get() = accountIdentifiers?.obfuscatedAccountId

internal val Purchase.profileId: String?
    get() = accountIdentifiers?.obfuscatedProfileId
