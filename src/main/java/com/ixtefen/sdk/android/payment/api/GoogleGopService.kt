/*
 * Exposes Google Play purchase commits as a GopService built from the mediator's payment and
 * redeem caches. It forwards commitPayment to the repository without changing any argument or the
 * returned Result.
 */
package com.ixtefen.sdk.android.payment.api

import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.payment.GooglePaymentMediator

class GoogleGopService(
    mediator: GooglePaymentMediator,
    private val repository: GoogleGopPaymentRepository
) : GopService(mediator.paymentCache, mediator.redeemCache) {

    companion object {

        /**
         * Internal factory that only calls the constructor.
         */
        internal fun create(
            mediator: GooglePaymentMediator,
            repository: GoogleGopPaymentRepository
        ): GoogleGopService {
            return GoogleGopService(mediator, repository)
        }
    }

    /**
     * Returns the repository's Result as is, so failures arrive already remapped to
     * PAYMENT_FAILED.
     */
    suspend fun commitPayment(
        token: AuthToken,
        serverId: String,
        roleId: String,
        purchase: Purchase,
        currency: String?,
        region: String?,
        priceAmountMicro: Long,
    ) = repository.commitPayment(
        token = token,
        serverId = serverId,
        roleId = roleId,
        purchase = purchase,
        currency = currency,
        region = region,
        priceAmountMicro = priceAmountMicro,
    )
}
