/*
 * Carries a Gson-mapped price record with a private key that callers can only check through
 * isValid.
 */
package com.ixtefen.sdk.android.payment.storage.vo

import com.google.gson.annotations.SerializedName

data class TransactionVO(
    @SerializedName("key")
    private val key: String = "",
    @SerializedName("currency")
    val currency: String = "",
    @SerializedName("region")
    val region: String = "",
    @SerializedName("price_amount_micros")
    val priceAmountMicro: Long
) {
    /**
     * Sets the price to -1, so a record that is never filled in fails isValid.
     */
    constructor() : this("", "", "", -1L)

    /**
     * A record is valid only when the key matches exactly, the currency is non-empty and the
     * amount is zero or more; region is not checked.
     */
    fun isValid(expectedKey: String): Boolean {
        return (expectedKey == key)
                && currency.isNotEmpty()
                && priceAmountMicro >= 0L
    }

    companion object
}
