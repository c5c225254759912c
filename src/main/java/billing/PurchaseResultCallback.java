/*
 * Callback receiving a purchase's billing result together with its ResponseDetails.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ResponseDetails;

public interface PurchaseResultCallback {
    void onPurchaseResult(BillingResult billingResult, ResponseDetails details);
}
