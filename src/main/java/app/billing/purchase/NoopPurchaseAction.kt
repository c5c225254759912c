/*
 * Purchase action whose perform does no work and returns ActionResults.noop() for any store item.
 */
package app.billing.purchase

import app.callback.TaskResult
import app.payment.billing.StoreItem
import app.results.ActionResults

internal class NoopPurchaseAction(context: PurchaseContext) : PurchaseAction(context) {

    override suspend fun perform(storeItem: StoreItem): TaskResult<Unit> {
        return ActionResults.noop()
    }
}
