/*
 * Lists the payment error values used across billing. Codes 4000 to 4010 cover general failures,
 * and Platform holds negative codes for billing platform failures. Most values are @JvmField, so
 * Java reads them as static fields.
 */
package com.ixtefen.sdk.android.payment

import com.ixtefen.sdk.android.model.MSDKError

object PaymentError {

    @JvmField
    val PAYMENT_FAILED =
        MSDKError(4000, "Payment failed")

    @JvmField
    val REDEEM_NOT_AVAILABLE =
        MSDKError(4001, "Redeem is not available")

    @JvmField
    val ALREADY_REDEEMED =
        MSDKError(4002, "Already redeemed")

    @JvmField
    val REDEEM_LIMIT_REACHED =
        MSDKError(4003, "The redemption limit is reached")

    @JvmField
    val SUBSCRIPTION_BINDING_FAILED =
        MSDKError(4004, "Server binding subscription failed")

    @JvmField
    val PENDING_TRANSACTION =
        MSDKError(4005, "Pending transaction")

    @JvmField
    val PRODUCT_NOT_FOUND =
        MSDKError(4006, "The product is not found")

    @JvmField
    val PRODUCT_SKU_NOT_FOUND =
        MSDKError(4007, "Product SKU is not found")

    @JvmStatic
    val INVALID_ACCOUNT_IDENTIFIER =
        MSDKError(4008, "The account identifier is invalid")

    @JvmStatic
    val PAYMENT_NOT_ELIGIBLE =
        MSDKError(4009, "Not allowed to make payment due to server's constraints")

    @JvmField
    val CONNECT_BILLING_SERVICE_FAILED =
        MSDKError(4010, "Failed to connect billing service")


    /**
     * Negative codes keep platform errors apart from the 4000 range. GoogleBillingAPI reports both
     * failed acknowledge and failed consume with BILLING_PRODUCT_ACKNOWLEDGE_FAILED.
     */
    object Platform {

        @JvmField
        val GOOGLE_BILLING_PENDING_TRANSACTION =
            MSDKError(-1001, "Pending transaction for Google billing API")

        @JvmField
        val BILLING_PRODUCT_ACKNOWLEDGE_FAILED =
            MSDKError(-1002, "Product Acknowledge failed")

        @JvmField
        val PAYMENT_CHANNEL_NOT_FOUND =
            MSDKError(-1003, "The payment channel is not found")

    }
}
