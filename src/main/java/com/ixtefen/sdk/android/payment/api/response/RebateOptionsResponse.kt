/*
 * Wraps a list of rebate options, using the pricing response's rebate item type.
 */
package com.ixtefen.sdk.android.payment.api.response

import com.google.gson.annotations.SerializedName

class RebateOptionsResponse {

    @SerializedName("rebates")
    val rebates: List<PricingResponse.RebateOptionItem> = emptyList()
}
