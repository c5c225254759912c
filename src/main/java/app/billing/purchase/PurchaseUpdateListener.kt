/*
 * Receives fetched purchases and then calls the inherited refreshState, whatever the BillingResult
 * code.
 */
package app.billing.purchase

import billing.PurchasesFetchCallback
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.payment.PaymentBillingClient

class PurchaseUpdateListener : BillingListener(), PurchasesFetchCallback {
    /**
     * Built when the listener is constructed, with this listener instance passed to the client.
     */
    private val billingApi = PaymentBillingClient(this)

    override fun onPurchasesFetched(result: BillingResult, purchases: List<Purchase>?) {
        purchases.orEmpty().map { purchase ->
            purchase.products.firstOrNull().orEmpty()
        }

        refreshState()
    }
}
