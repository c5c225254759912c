/*
 * Decides whether the game data carried in a store item's category may be cached for the current
 * transaction. Oversized data is rejected. With no cached entry the data is saved at once.
 * Otherwise the store's purchases are queried: an open purchase of the same product blocks the
 * save with PENDING_TRANSACTION, while no open purchase lets the new data overwrite the old. Cache
 * entries are keyed by item id and also store the transaction key.
 */
package app.billing.purchase

import app.callback.Result2
import app.callback.TaskResult
import app.net.helpers.withMessage
import app.payment.billing.StoreItem
import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.payment.PaymentErrors
import msdk.ErrorCodes

internal class GameDataSaveAction(context: PurchaseContext) : PurchaseAction(context) {

    override suspend fun perform(storeItem: StoreItem): TaskResult<Unit> {
        val inAppGameData = storeItem.category
        // A null category counts as length 0, so 1024 characters pass and 1025 fail.
        if ((inAppGameData?.length ?: 0) > 1024) {
            val error = withMessage(
                ErrorCodes.INVALID_PARAMETER,
                "The length of the game data exceeds the limit."
            )
            return Result2.Failure(error)
        }

        // if queried gameData is empty, save
        val savedGameData = purchaseContext.mediator.paymentCache.getGameData(storeItem.itemId)
        if (savedGameData == null) {
            purchaseContext.mediator.paymentCache.saveGameData(
                storeItem.itemId,
                storeItem.category,
                purchaseContext.transactionKey
            )
            return Result2.Success(Unit)
        }

        // check purchase state
        val queryResult = findPurchaseByProductId(storeItem.itemId)
        // A failed purchase query is returned unchanged, and the cache is left untouched.
        if (queryResult is Result2.Failure) {
            return queryResult
        }
        val purchase = (queryResult as Result2.Success).data
        // An empty stored order id is treated like a missing one, so it can never trigger the
        // removal below.
        val previousOrderId = savedGameData.orderId?.takeIf { it.isNotEmpty() }

        // An open purchase always ends in PENDING_TRANSACTION. The entry is dropped only when a
        // known order id differs from purchase.orderId.
        val error = if (purchase != null) {
            if (previousOrderId != null && purchase.orderId != previousOrderId) {
                purchaseContext.mediator.paymentCache.removeGameData(storeItem.itemId)
            }
            PaymentErrors.PENDING_TRANSACTION
        } else {
            // saved game data is obsolete and that transaction is done; save new gameData
            purchaseContext.mediator.paymentCache.saveGameData(
                storeItem.itemId,
                storeItem.category,
                purchaseContext.transactionKey
            )
            return Result2.Success(Unit)
        }
        return Result2.Failure(error)
    }

    override suspend fun refreshPurchases() {
        // Marks this transaction's record with status 1 on the coordinator.
        purchaseContext.transactionRecord.updateRecordStatus(
            purchaseContext.transactionKey,
            1
        )
    }

    /**
     * Flattens every purchase group the billing client returns and takes the first purchase whose
     * products include productId. When nothing matches it returns Success(null), not a failure.
     */
    private suspend fun findPurchaseByProductId(productId: String): TaskResult<Purchase?> {
        return when (val queryResult = purchaseContext.billingApi.queryAllPurchases()) {
            is Result2.Success -> {
                val foundPurchase = queryResult.data
                    .flatMap { (_, purchases) -> purchases }
                    .find { it.products.contains(productId) }
                Result2.Success(foundPurchase)
            }
            is Result2.Failure -> queryResult
        }
    }
}
