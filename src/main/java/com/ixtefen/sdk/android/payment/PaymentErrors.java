/*
 * Defines fixed MsdkError values for payment failures, each pairing a numeric code with a message.
 * A nested class holds a second group with negative codes. Both classes have private constructors
 * and a static INSTANCE. Every error object is created once, when its class loads, so each access
 * returns the same shared object.
 */
package com.ixtefen.sdk.android.payment;

import msdk.MsdkError;

public final class PaymentErrors {
    /**
     * INSTANCE is the only object of this class and adds no state, because all the errors are
     * static.
     */
    public static final PaymentErrors INSTANCE = new PaymentErrors();
    /**
     * Codes in this group run from 4000 to 4010 in steps of one, one code per error.
     */
    public static final MsdkError PAYMENT_FAILED = new MsdkError(4000, "Payment failed");
    public static final MsdkError REDEEM_NOT_AVAILABLE = new MsdkError(4001, "Redeem is not available");
    public static final MsdkError ALREADY_REDEEMED = new MsdkError(4002, "Already redeemed");
    public static final MsdkError REDEMPTION_LIMIT_REACHED = new MsdkError(4003, "The redemption limit is reached");
    public static final MsdkError SERVER_BINDING_FAILED = new MsdkError(4004, "Server binding subscription failed");
    public static final MsdkError PENDING_TRANSACTION = new MsdkError(4005, "Pending transaction");
    public static final MsdkError PRODUCT_NOT_FOUND = new MsdkError(4006, "The product is not found");
    public static final MsdkError PRODUCT_SKU_NOT_FOUND = new MsdkError(4007, "Product SKU is not found");
    /**
     * These two errors are private and are reached only through the getters below, while the rest
     * are public fields.
     */
    private static final MsdkError INVALID_ACCOUNT_ID = new MsdkError(4008, "The account identifier is invalid");
    private static final MsdkError SERVER_CONSTRAINT_DENIED = new MsdkError(4009, "Not allowed to make payment due to server's constraints");
    public static final MsdkError BILLING_CONNECTION_FAILED = new MsdkError(4010, "Failed to connect billing service");

    /**
     * Returns the same shared instance on every call and never creates a new one.
     */
    public static final MsdkError getInvalidAccountIdError() {
        return INVALID_ACCOUNT_ID;
    }

    public static final MsdkError getServerConstraintDeniedError() {
        return SERVER_CONSTRAINT_DENIED;
    }

    private PaymentErrors() {
    }

    /**
     * Google billing errors use the negative codes -2001 to -2003, which cannot overlap the
     * 4000-range codes above.
     */
    public static final class GoogleBillingErrors {
        public static final GoogleBillingErrors INSTANCE = new GoogleBillingErrors();
        public static final MsdkError PENDING_GOOGLE_TRANSACTION = new MsdkError(-2001, "Pending transaction for Google billing API");
        public static final MsdkError PRODUCT_ACKNOWLEDGE_FAILED = new MsdkError(-2002, "Product Acknowledge failed");
        public static final MsdkError PAYMENT_CHANNEL_NOT_FOUND = new MsdkError(-2003, "The payment channel is not found");

        private GoogleBillingErrors() {
        }
    }
}
