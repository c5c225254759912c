/*
 * Opens the store purchase UI for the product details held in the shared PurchaseContext, so
 * productDetails must already be set, as QueryProductDetailsAction does. The store item's
 * startTime, endTime and isActive are forwarded as the offer index, quantity and upgrade flag.
 */
package app.billing.purchase

import app.callback.Result2
import app.callback.TaskResult
import app.net.helpers.withMessage
import app.payment.billing.StoreItem
import com.ixtefen.sdk.android.payment.PaymentErrors

internal class LaunchBillingFlowAction(context: PurchaseContext) : PurchaseAction(context) {

    override suspend fun perform(storeItem: StoreItem): TaskResult<Unit> {
        val skuDetails = purchaseContext.productDetails

        if (skuDetails == null) {
            val error = withMessage(
                PaymentErrors.PRODUCT_NOT_FOUND,
                "SkuDetail not available before launching billing flow."
            )
            return Result2.Failure(error)
        }

        // transactionKey is sent as the obfuscated account id, server and role ids as the profile
        // id, and isActive as the personalized-offer flag.
        val result = purchaseContext.billingApi.launchBillingFlow(
            activity = purchaseContext.activity,
            type = purchaseContext.transactionKey,
            productDetails = skuDetails,
            offerIndex = storeItem.startTime,
            quantity = storeItem.endTime,
            forUpgrade = storeItem.isActive,
        )

        // On success the returned string is discarded and Unit is reported; failures pass through
        // unchanged.
        when (result) {
            is Result2.Success -> {
                val flowResult: String = result.data
                return Result2.Success(Unit)
            }
            is Result2.Failure -> return result
        }
    }

    /**
     * Unlike the other actions, this status update goes through the mediator's event repository,
     * with status 4.
     */
    override suspend fun refreshPurchases() {
        purchaseContext.mediator.eventRepository.updateRecordStatus(
            purchaseContext.transactionKey,
            4
        )
    }
}
