/*
 * Base for each purchase step: subclasses implement perform against the shared PurchaseContext,
 * and onStart and refreshPurchases do nothing unless overridden.
 */
package app.billing.purchase

import app.callback.TaskResult
import app.payment.billing.StoreItem

internal abstract class PurchaseAction(protected val purchaseContext: PurchaseContext) {
    abstract suspend fun perform(storeItem: StoreItem): TaskResult<Unit>
    open suspend fun onStart() {}
    open suspend fun refreshPurchases() {}
}
