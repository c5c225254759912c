// Stand-in for Google Play Billing (com.android.billingclient:billing, not served here): the members
// the SDK calls. It answers unpaid: no purchase flow is launched and no purchases are found.
package com.android.billingclient.api;

public final class GetBillingConfigParams {
    private GetBillingConfigParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private Builder() {}

        public GetBillingConfigParams build() { return new GetBillingConfigParams(); }
    }
}
