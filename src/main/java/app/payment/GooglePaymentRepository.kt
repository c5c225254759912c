/*
 * Commits a billing purchase to the server on the IO dispatcher and reports the outcome as a
 * Result2. The purchase's JSON, signature and quantity are sent through CommitPaymentApi together
 * with the session token and role identifiers. The response is unwrapped by unwrapResponse, and
 * every failure is replaced by a PAYMENT_FAILED error.
 */
package app.payment

import app.callback.Result2
import app.callback.runCatchingSuspend
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import app.net.helpers.withCause
import app.network.ApiEnvironment
import app.network.HttpClientFactory
import app.payment2.unwrapResponse
import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.payment.GooglePaymentMediator
import com.ixtefen.sdk.android.payment.PaymentErrors
import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse
import kotlinx.coroutines.withContext

internal class GooglePaymentRepository(mediator: GooglePaymentMediator) : PaymentRepository2(
    mediator.paymentCache,
    mediator.localStore,
) {
    /**
     * Builds a new CommitPaymentApi proxy from the signed COMMON client on each call.
     */
    private fun getApi(): CommitPaymentApi {
        return HttpClientFactory.getSignedClient(ApiEnvironment.COMMON)
            .create(CommitPaymentApi::class.java)
    }

    suspend fun commitPayment(
        token: AuthToken,
        appServerId: String,
        appRoleId: String,
        purchase: Purchase,
        displayLocalCurrency: String?,
        userRegion: String?,
        displayLocalCurrencyAmount: Long,
        gameData: String?,
    ): Result2<CommitPaymentResponse> =
        withContext(IoDispatchers.IO) {
            // token.openId!! is evaluated inside this block, so a null open_id fails within the
            // wrapped call rather than before it.
            val result = runCatchingSuspend {
                // Empty strings and negative amounts are turned into null so that Retrofit leaves
                // those fields out; for example, an amount of -1 is omitted while 0 is sent as
                // "0".
                getApi()
                    .commitPayment(
                        accessToken = token.accessToken,
                        openId = token.openId!!,
                        clientType = "2",
                        appServerId = appServerId,
                        appRoleId = appRoleId,
                        purchaseData = purchase.originalJson,
                        quantity = purchase.quantity.toString(),
                        dataSignature = purchase.signature,
                        userRegion = userRegion?.takeIf { it.isNotEmpty() },
                        displayLocalCurrency = displayLocalCurrency?.takeIf { it.isNotEmpty() },
                        displayLocalCurrencyAmount = displayLocalCurrencyAmount.takeIf { it >= 0 },
                        gameData = gameData,
                    )
                    .unwrapResponse()
            }
            // Report any failure as a payment failure, keeping the original cause
            if (result is Result2.Failure) {
                // Only result.error.cause is carried over, not the error itself.
                Result2.Failure(PaymentErrors.PAYMENT_FAILED.withCause(result.error.cause))
            } else {
                result
            }
        }

    companion object {
        /**
         * Plain factory that delegates to the constructor.
         */
        fun create(mediator: GooglePaymentMediator): GooglePaymentRepository {
            return GooglePaymentRepository(mediator)
        }
    }
}
