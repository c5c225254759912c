package app.billing.purchase

import app.callback.TaskResult
import app.payment.billing.StoreItem
import com.ixtefen.sdk.android.payment.PaymentErrors

internal class QueryProductDetailsAction(context: PurchaseContext) : PurchaseAction(context) {

    override suspend fun perform(storeItem: StoreItem): TaskResult<Unit> {
        val queryResult = purchaseContext.billingApi.queryProducts(listOf(storeItem.itemId))

        when (queryResult) {
            is TaskResult.Success -> {
                // The result may hold other products, so the id must match. No match gives
                // PRODUCT_NOT_FOUND.
                val queriedSkuDetails = queryResult.data.find {
                    it.productId2 == storeItem.itemId
                }

                if (queriedSkuDetails == null) {
                    return TaskResult.Failure(PaymentErrors.PRODUCT_NOT_FOUND)
                }
                // The launch and save steps read this and fail with PRODUCT_NOT_FOUND while it is
                // unset.
                purchaseContext.productDetails = queriedSkuDetails
                return TaskResult.success
            }
            is TaskResult.Failure -> return queryResult
        }
    }

    override suspend fun refreshPurchases() {
        // Records status 2 for this transaction in transactionRecord.
        purchaseContext.transactionRecord.updateRecordStatus(
            purchaseContext.transactionKey,
            2
        )
    }
}
