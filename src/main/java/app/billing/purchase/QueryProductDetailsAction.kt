/*
 * Looks up store details for the item's id and stores the matching product in the shared context,
 * where the launch and save actions read it.
 */
package app.billing.purchase

import app.callback.Result2
import app.callback.TaskResult
import app.payment.billing.StoreItem
import com.ixtefen.sdk.android.payment.PaymentErrors

internal class QueryProductDetailsAction(context: PurchaseContext) : PurchaseAction(context) {

    override suspend fun perform(storeItem: StoreItem): TaskResult<Unit> {
        val queryResult = purchaseContext.billingApi.queryProducts(listOf(storeItem.itemId))

        when (queryResult) {
            is Result2.Success -> {
                // The result is searched for an exact productId match. An empty or non-matching
                // list yields PRODUCT_NOT_FOUND and leaves productDetails unchanged.
                val queriedSkuDetails = queryResult.data.find {
                    it.productId == storeItem.itemId
                }

                if (queriedSkuDetails == null) {
                    return Result2.Failure(PaymentErrors.PRODUCT_NOT_FOUND)
                }
                purchaseContext.productDetails = queriedSkuDetails
                return Result2.Success(Unit)
            }
            is Result2.Failure -> return queryResult
        }
    }

    /**
     * Records status 2 for this transaction on the coordinator.
     */
    override suspend fun refreshPurchases() {
        purchaseContext.transactionRecord.updateRecordStatus(
            purchaseContext.transactionKey,
            2
        )
    }
}
