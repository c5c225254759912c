/*
 * Commits a finished Google Play purchase to the backend on the IO dispatcher and returns the
 * parsed CommitPaymentResponse as a Result. Before sending, a blank region or currency and a
 * negative price are turned into null, and any failed outcome is remapped to PAYMENT_FAILED.
 */
package com.ixtefen.sdk.android.payment.api

import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCause
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.payment.PaymentError
import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse
import com.ixtefen.sdk.android.payment.api.response.unwrapPaymentResponse
import com.ixtefen.sdk.android.runCatchingError
import kotlinx.coroutines.withContext

class GoogleGopPaymentRepository {

    /**
     * The getter has no backing field, so create runs again on every read of api.
     */
    private val api get() = RetrofitFactory.getSignatureRetrofit(ApiHostType.COMMON).create(GooglePaymentApi::class.java)

    suspend fun commitPayment(
        token: AuthToken,
        serverId: String,
        roleId: String,
        purchase: Purchase,
        currency: String?,
        region: String?,
        priceAmountMicro: Long,
    ): Result<CommitPaymentResponse> = withContext(MSDKDispatchers.IO) {
        val result = runCatchingError {
            // The purchase's original JSON, signature and quantity go out as form fields. For
            // example, region "" becomes null and priceAmountMicro -1 becomes null, so Retrofit
            // leaves those fields out. openId must be set, because !! throws inside this block
            // otherwise.
            api.commitPayment(
                token = token.accessToken,
                openId = token.openId!!,
                clientType = "2",
                serverId = serverId,
                roleId = roleId,
                purchaseData = purchase.originalJson,
                quantity = purchase.quantity.toString(),
                dataSignature = purchase.signature,
                flag = "1",
                userRegion = region?.takeIf { it.isNotEmpty() },
                currency = currency?.takeIf { it.isNotEmpty() },
                priceAmount = priceAmountMicro.takeIf { it >= 0 }
            ).unwrapPaymentResponse()
        }
        // Any failure is reported as a payment failure, keeping the original cause
        if (result is Result.Failure) {
            // Only result.error.cause is carried over; the error value itself is replaced.
            Result.Failure(PaymentError.PAYMENT_FAILED.withCause(result.error.cause))
        } else {
            result
        }
    }
}
