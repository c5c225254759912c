/*
 * Holds the app items the server returns, plus an error string read through the token error
 * adapter; toPaymentItems turns the list into AppItem models.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.ixtefen.sdk.android.login.api.TokenErrorTypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

class AppItemResponse {
    @SerializedName("error")
    @JsonAdapter(TokenErrorTypeAdapter::class)
    private val error: String? = null

    @SerializedName("app_items")
    val data: List<PricingResponse.PaymentAppItem> = emptyList()
}
