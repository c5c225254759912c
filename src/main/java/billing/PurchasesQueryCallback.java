/*
 * Callback receiving a billing result and the purchases a query returned.
 */
package billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface PurchasesQueryCallback {
    void onPurchasesQueried(BillingResult billingResult, List purchases);
}
