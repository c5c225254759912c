/*
 * Callback reporting either a purchase's billing result or its cancellation.
 */
package billing;

import com.android.billingclient.api.BillingResult;

public interface PurchaseCallback {

    void onPurchase(BillingResult billingResult);

    void onCancel();
}
