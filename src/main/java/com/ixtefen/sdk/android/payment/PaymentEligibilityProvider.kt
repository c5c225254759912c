/*
 * Handles the purchase step that creates an order for an item and records whether the server
 * allows the payment. The eligibility is built from the order response and the store's currency
 * and price, then stored on the pending record that matches the context's transaction key. The
 * purchase continues only when the server marks it eligible. refreshPurchases sets that same
 * record's status to 3.
 */
package com.ixtefen.sdk.android.payment

import app.billing.purchase.PurchaseAction
import app.billing.purchase.PurchaseContext
import app.callback.Result2
import app.net.helpers.withMessage
import app.payment.billing.PaymentEligibility
import app.payment.billing.StoreItem
import com.ixtefen.sdk.android.login.getGuestUIDIfLogin

internal class PaymentEligibilityProvider(context: PurchaseContext) : PurchaseAction(context) {

/* 这是一个buy时候的action */

    override suspend fun perform(product: StoreItem): Result2<Unit> {
        // An item with an empty title passes this step without any order request.
        if (product.title.isEmpty()) return Result2.Success(Unit)
        // Store product details must already be in the context. Without them the step fails with
        // PRODUCT_NOT_FOUND.
        val productDetails = purchaseContext.productDetails
            ?: return Result2.Failure(
                PaymentErrors.PRODUCT_NOT_FOUND.withMessage("SkuDetail not available before eligibility check.")
            )
        /* 登录 session 提供的 payload */
        val loginPayload = getGuestUIDIfLogin()
        /* 请求订单 */
        val paymentEligibility = purchaseContext.mediator.paymentApi.createOrder(
            token = purchaseContext.token,
            channelName = loginPayload,
            item = product,
            currencyCode = productDetails.priceCurrencyCode,
            region = productDetails.productId,
            quantity = product.count
        )
        // A failed createOrder result is returned as it is, and no eligibility is stored.
        return when (paymentEligibility) {
            is Result2.Success -> {
                val data = paymentEligibility.data
                val eligibility = PaymentEligibility(
                    response = data,
                    currencyCode = productDetails.priceCurrencyCode,
                    priceAmountMicros = productDetails.priceAmount
                )
                // The eligibility is stored before the allow check, so a denied payment still
                // reaches the record. If no record matches the key, this is skipped.
                purchaseContext.mediator.eventRepository.getRecord(purchaseContext.transactionKey)
                    ?.updateEligibility(eligibility)
                // A denial becomes a failure whose message carries the title, the currency and the
                // server's reason.
                if (data.isEligible) {
                    Result2.Success(Unit)
                } else {
                    Result2.Failure(
                        PaymentErrors.getServerConstraintDeniedError().withMessage(
                            "Payment not allowed in region: ${product.title}, currency: ${productDetails.priceCurrencyCode}, reason: ${data.reason}"
                        )
                    )
                }
            }

            is Result2.Failure -> {
                paymentEligibility
            }
        }
    }

    override suspend fun refreshPurchases() {
        // updateRecordStatus ignores a null or empty transaction key.
        purchaseContext.mediator.eventRepository.updateRecordStatus(
            purchaseContext.transactionKey,
            3
        )
    }
}
