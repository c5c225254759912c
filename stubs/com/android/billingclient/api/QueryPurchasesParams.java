// Stand-in for Google Play Billing (com.android.billingclient:billing, not served here): the members
// the SDK calls. It answers unpaid: no purchase flow is launched and no purchases are found.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private final String productType;

    private QueryPurchasesParams(String productType) { this.productType = productType; }

    public String getProductType() { return productType; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private String productType;

        private Builder() {}

        public Builder setProductType(String productType) { this.productType = productType; return this; }

        public QueryPurchasesParams build() {
            if (productType == null) throw new IllegalArgumentException("Product type must be set");
            return new QueryPurchasesParams(productType);
        }
    }
}
