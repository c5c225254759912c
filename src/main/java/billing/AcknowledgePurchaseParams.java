/*
 * Carries the purchase token for acknowledging a purchase, built through the nested Builder.
 * newBuilder gives an empty builder and setPurchaseToken stores the token. build creates the
 * params with a null access tag and copies the token in through the static package-private setter,
 * because the constructor takes only the tag and the field has no public setter.
 */
package billing;

public final class AcknowledgePurchaseParams {

    private String purchaseToken;

    AcknowledgePurchaseParams(AcknowledgeAccessTag tag) {
    }

    static void setPurchaseToken(AcknowledgePurchaseParams params, String purchaseToken) {
        params.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder((AcknowledgeAccessTag) null);
    }

    public String getPurchaseToken() {
        return this.purchaseToken;
    }

    public static final class Builder {
        private String purchaseToken;

        Builder(AcknowledgeAccessTag tag) {
        }

        public AcknowledgePurchaseParams build() {
            // Only a null token is refused here; the token's content is not checked.
            if (this.purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            } else {
                AcknowledgePurchaseParams params = new AcknowledgePurchaseParams((AcknowledgeAccessTag) null);
                AcknowledgePurchaseParams.setPurchaseToken(params, this.purchaseToken);
                return params;
            }
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }
    }
}
