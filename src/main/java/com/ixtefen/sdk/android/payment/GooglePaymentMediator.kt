/*
 * Google Play payment module, registered through AutoService as a PaymentGateway. It builds its
 * billing provider and its repository lazily, passing itself as mediator to both. The properties
 * and commitPayment all share those two single instances.
 */
package com.ixtefen.sdk.android.payment

import app.payment.GooglePaymentRepository
import app.payment.PaymentRepository2
import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.login.model.AuthToken
import com.google.auto.service.AutoService

@AutoService(PaymentGateway::class)
internal class GooglePaymentMediator : AbstractPaymentModule() {
    /**
     * Built on first access to paymentDelegate, once per mediator.
     */
    private val billingLazy = lazy { GooglePaymentProvider.create(
        mediator = this
    ) }
    /**
     * Shared by paymentApi and commitPayment, so both use the same repository instance.
     */
    private val gopServiceLazy = lazy { GooglePaymentRepository.create(
        mediator = this
    ) }

    override val paymentDelegate: PaymentService
        get() = billingLazy.value

    override val paymentApi: PaymentRepository2
        get() = gopServiceLazy.value

    /**
     * Commits a Google purchase with the extra info cached for it (currency, region, local amount)
     * and the game data.
     */
    suspend fun commitPayment(
        authToken: AuthToken, serverId: String, roleId: String,
        purchase: Purchase, channelId: String, modifyTime: String,
        activityId: Long, orderId: String?
    ) = gopServiceLazy.value.commitPayment(
        token = authToken,
        appServerId = serverId,
        appRoleId = roleId,
        purchase = purchase,
        displayLocalCurrency = channelId, userRegion = modifyTime,
        displayLocalCurrencyAmount = activityId, gameData = orderId
    )
}
