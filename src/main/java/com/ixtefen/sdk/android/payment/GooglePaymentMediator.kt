package com.ixtefen.sdk.android.payment

import billing.PurchaseListener
import app.billing.purchase.PurchaseUpdateListener
import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.payment.api.GoogleGopService
import com.ixtefen.sdk.android.payment.api.GopService
import com.google.auto.service.AutoService

/**
 * AutoService lists this class as a PaymentGateway provider so a service loader can find it.
 */
@AutoService(PaymentGateway::class)
internal class GooglePaymentMediator : AbstractPaymentModule() {
    /**
     * Both are built on first use, and each is given this mediator.
     */
    private val billingLazy = lazy { GooglePaymentProvider.create(
        mediator = this
    ) }
    private val gopServiceLazy = lazy { GoogleGopService.create(
        mediator = this
    ) }
    private val store: PurchaseListener = PurchaseUpdateListener()

    override fun getPaymentDelegate(): PaymentService {
        return billingLazy.value
    }

    override fun getPaymentApi(): GopService? {
        return gopServiceLazy.value
    }

    /**
     * The cast throws if getPaymentApi returns null or something other than GoogleGopService.
     */
    suspend fun submitPurchase(
        token: AuthToken, orderId: String,
        productId: String, purchase: Purchase, currency: String,
        price: String, amount: Long, region: String
    ) = (getPaymentApi() as GoogleGopService).commitPayment(
        token = token,
        orderId = orderId,
        productId = productId,
        purchase = purchase,
        currency = currency, price = price, amount = amount, region = region
    )
}
