package com.ixtefen.sdk.android.payment.storage.vo

import com.google.gson.annotations.SerializedName as c_2

data class TransactionVO(
    @c_2("key")
    private val key: String = "",
    @c_2("currency")
    val currency: String = "",
    @c_2("region")
    val region: String = "",
    @c_2("price_amount_micros")
    val priceAmountMicro: Long
) {
    /**
     * The no-arg form sets the price to -1, so isValid rejects it until real fields are filled in.
     */
    constructor() : this("", "", "", -1L)

    /**
     * Valid only when the key matches and a currency is set; a price of zero still passes.
     */
    fun isValid(expectedKey: String): Boolean {
        return (expectedKey == key)
                && currency.isNotEmpty()
                && priceAmountMicro >= 0L
    }

    companion object
}
