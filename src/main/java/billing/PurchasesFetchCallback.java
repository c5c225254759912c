/*
 * Callback receiving a billing result and the list of fetched purchases.
 */
package billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface PurchasesFetchCallback {
    void onPurchasesFetched(BillingResult billingResult, List purchases);
}
