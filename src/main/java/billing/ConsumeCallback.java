/*
 * Receives the billing result of a consume request with its purchase token.
 */
package billing;

import com.android.billingclient.api.BillingResult;

public interface ConsumeCallback {
    void onConsume(BillingResult billingResult, String purchaseToken);
}
