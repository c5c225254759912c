// Stand-in for Google Play Billing (com.android.billingclient:billing, not served here): the members
// the SDK calls. It answers unpaid: no purchase flow is launched and no purchases are found.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
