/*
 * Carries the purchase token for a consume request. The Builder holds the token until build, which
 * refuses a null one, constructs the params with a null access tag and copies the token in through
 * the static setter; getPurchaseToken then returns it.
 */
package billing;

public final class ConsumeParams {

    private String purchaseToken;

    ConsumeParams(ConsumeAccessTag tag) {
    }

    static void setPurchaseToken(ConsumeParams params, String purchaseToken) {
        params.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder((ConsumeAccessTag) null);
    }

    public String getPurchaseToken() {
        return this.purchaseToken;
    }

    public static final class Builder {
        private String purchaseToken;

        Builder(ConsumeAccessTag tag) {
        }

        public ConsumeParams build() {
            if (this.purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            } else {
                ConsumeParams params = new ConsumeParams((ConsumeAccessTag) null);
                ConsumeParams.setPurchaseToken(params, this.purchaseToken);
                return params;
            }
        }

        /**
         * Returns this builder so calls chain; setting again replaces the earlier token.
         */
        public Builder setPurchaseToken(String token) {
            this.purchaseToken = token;
            return this;
        }
    }
}
