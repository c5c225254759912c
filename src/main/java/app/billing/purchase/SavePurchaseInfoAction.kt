/*
 * Persists the transaction's price data and the product type for the product details found
 * earlier, keyed by product id. When productDetails has not been set, it fails with
 * PRODUCT_NOT_FOUND and writes nothing.
 */
package app.billing.purchase

import app.callback.Result2
import app.callback.TaskResult
import app.net.helpers.withMessage
import app.payment.billing.OneTimeProduct
import app.payment.billing.StoreItem
import com.android.billingclient.api.BillingClient
import com.ixtefen.sdk.android.payment.PaymentErrors

/**
 * There is no refreshPurchases override, so the base no-op applies and no record status is
 * written.
 */
internal class SavePurchaseInfoAction(purchaseContext: PurchaseContext) :
    PurchaseAction(purchaseContext) {

    override suspend fun perform(storeItem: StoreItem): TaskResult<Unit> {
        val skuDetails = purchaseContext.productDetails

        if (skuDetails == null) {
            val error = withMessage(
                PaymentErrors.PRODUCT_NOT_FOUND,
                "Cannot save billing info because skuDetail is missing."
            )
            return Result2.Failure(error)
        }

        // The transaction is keyed by productId and stores the price's currency code, the raw
        // amount and the item title.
        purchaseContext.mediator.paymentCache.saveTransaction(
            skuDetails.productId,
            purchaseContext.transactionKey,
            skuDetails.priceCurrencyCode,
            storeItem.title,
            skuDetails.priceAmount
        )
        // Any product details that are not a OneTimeProduct are recorded as SUBS, so a new
        // BillingProduct subtype would also be stored as a subscription.
        purchaseContext.mediator.paymentCache.saveProductType(
            skuDetails.productId,
            if (skuDetails is OneTimeProduct) BillingClient.ProductType.INAPP
            else BillingClient.ProductType.SUBS
        )
        return Result2.Success(Unit)
    }
}
