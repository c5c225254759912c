package com.ixtefen.sdk.android.payment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesResult

/**
 * Only BillingResponseCode.OK counts as success; every other code is failure.
 */
private fun BillingResult.isSuccess(): Boolean {
    return this.responseCode == BillingClient.BillingResponseCode.OK
}

private fun PurchasesResult.isSuccess(): Boolean {
    return billingResult.isSuccess()
}
