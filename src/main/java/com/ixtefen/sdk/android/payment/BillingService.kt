/*
 * Declares the store billing contract used by payments. It covers starting a purchase for a
 * transaction and localizing channel prices, plus an optional inventory scan and an optional hook
 * run after transactions finish.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import androidx.annotation.AnyThread
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.ScanResult

internal interface BillingService {

    suspend fun purchase(
        activity: Activity,
        transactionKey: String,
        token: AuthToken,
        params: PurchaseRequestParams,
        callback: PaymentManager.PurchaseCallback,
    ): Result<String>

    suspend fun localizeProductPrice(
        activity: Activity,
        channels: List<PaymentChannel>
    ): Result<List<PaymentChannel>>

    /**
     * Scans the purchase inventory; unsupported unless overridden.
     */
    suspend fun scanPurchaseInventory(activity: Activity, authToken: AuthToken): Result<ScanResult> {
        // Callers get UNSUPPORTED_OPERATION as a Failure rather than an exception, so they can
        // treat it as a missing feature.
        return Result.Failure(CommonError.UNSUPPORTED_OPERATION)
    }

    @AnyThread
    fun onTransactionFinish(transactionCount: Int) {

    }
}
