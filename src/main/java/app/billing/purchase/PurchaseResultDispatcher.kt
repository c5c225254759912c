/*
 * Splits the Billing Library's purchase-update callback into four hooks chosen by response code.
 * OK, USER_CANCELED and ITEM_ALREADY_OWNED each get their own handler, and every other code goes
 * to onError.
 */
package app.billing.purchase

import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

abstract class PurchaseResultDispatcher : PurchasesUpdatedListener {

    /**
     * The purchases list is passed on exactly as received and may be null, so every hook must cope
     * with null. Only onError also receives the BillingResult.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        when (result.responseCode) {
            BillingResponseCode.OK -> onSuccess(purchases)
            BillingResponseCode.USER_CANCELED -> onUserCancelled(purchases)
            BillingResponseCode.ITEM_ALREADY_OWNED -> onItemAlreadyOwned(purchases)
            else -> onError(result, purchases)
        }
    }

    abstract fun onSuccess(purchases: List<Purchase>?)
    abstract fun onUserCancelled(purchases: List<Purchase>?)
    abstract fun onItemAlreadyOwned(purchases: List<Purchase>?)
    abstract fun onError(result: BillingResult, purchases: List<Purchase>?)
}
