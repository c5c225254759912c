package com.ixtefen.sdk.android.payment.model

class TransactionInfo(
    /**
     * Transaction ID for the verified receipt.
     */
    val transactionId: String,
    /**
     * Purchased quantity for the verified receipt.
     */
    val quantity: Int,
    /**
     * Remaining days of membership
     */
    val remainingDays: Int,
    /**
     * Rebate ID for the verified receipt.
     */
    val rebateId: Long,
    /**
     * App point for the verified receipt.
     */
    val appPoints: Int,
    /**
     * Subscription full name
     */
    val name: String,
    /**
     * Subscription icon name (serial code of product)
     */
    val icon: String,
) {
    /**
     * Equality requires the exact same runtime class, so a subclass instance never equals this
     * one, and all seven fields must match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TransactionInfo

        if (transactionId != other.transactionId) return false
        if (quantity != other.quantity) return false
        if (remainingDays != other.remainingDays) return false
        if (rebateId != other.rebateId) return false
        if (appPoints != other.appPoints) return false
        if (name != other.name) return false
        if (icon != other.icon) return false

        return true
    }

    override fun hashCode(): Int {
        // This hashes the same seven fields that equals compares, so equal instances get equal
        // hashes; Int overflow in the multiply simply wraps.
        var result = transactionId.hashCode()
        result = 31 * result + quantity
        result = 31 * result + remainingDays
        result = 31 * result + rebateId.hashCode()
        result = 31 * result + appPoints
        result = 31 * result + name.hashCode()
        result = 31 * result + icon.hashCode()
        return result
    }
}
