/*
 * Adapts a PurchasesResponseListener to a Consumer of BillingResult: each accepted result goes to
 * the listener with a new, empty purchase list.
 */
package billing;

import com.android.billingclient.api.BillingResult;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class PurchasesConsumer implements Consumer {
    public final PurchasesResponseListener listener;

    public PurchasesConsumer(PurchasesResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object result) {
        // An argument that is not a BillingResult fails this cast with ClassCastException.
        BillingResult billingResult = (BillingResult) result;
        ArrayList arrayList = new ArrayList();
        this.listener.onPurchasesResponse(billingResult, arrayList);
    }
}
