/*
 * Declares what a payment provider must do, from setup through purchase, product lookup and
 * restore. The suspending calls report through Result2, while setPaymentStatus is a plain setter.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import app.callback.Result2
import app.payment.billing.PaymentChannel
import app.payment.billing.PurchaseResult
import app.payment.billing.StoreItem
import com.ixtefen.sdk.android.login.model.AuthToken

/**
 * The payment provider's suspend calls (a call may suspend before it returns its result).
 */
interface PaymentService {

    suspend fun initialize(): Result2<*>

    suspend fun startPayment(activity: Activity, extra: String, authToken: AuthToken, storeItem: StoreItem, resultCallback: PaymentFacade.ResultCallback): Result2<String>

    /**
     * Takes the channels to look up and returns a list of the same type.
     */
    suspend fun queryProducts(activity: Activity, list: List<PaymentChannel>): Result2<List<PaymentChannel>>

    suspend fun restorePurchases(activity: Activity, authToken: AuthToken): Result2<PurchaseResult>

    fun setPaymentStatus(paymentStatus: Int)
}
