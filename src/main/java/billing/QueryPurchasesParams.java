/*
 * Carries the product type for a purchases query. The Builder stores the type, and build rejects a
 * null one and passes itself to the package-private constructor, which reads the type back through
 * the static Builder.getProductType accessor.
 */
package billing;

public final class QueryPurchasesParams {
    private final String productType;

    QueryPurchasesParams(Builder builder, QueryAccessTag query) {
        this.productType = Builder.getProductType(builder);
    }

    public static Builder newBuilder() {
        return new Builder((QueryAccessTag) null);
    }

    public final String getProductType() {
        return this.productType;
    }

    public static class Builder {
        private String productType;

        Builder(QueryAccessTag tag) {
        }

        public QueryPurchasesParams build() {
            if (this.productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            // The builder can be reused; later setProductType calls do not affect params already
            // built, because the constructor copies the value into a final field.
            return new QueryPurchasesParams(this, null);
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        static String getProductType(Builder builder) {
            return builder.productType;
        }
    }
}
