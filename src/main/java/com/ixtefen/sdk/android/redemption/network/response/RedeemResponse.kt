/*
 * Holds a redeem call's transaction id and receipt, which Gson fills from JSON and other code can
 * only read.
 */
package com.ixtefen.sdk.android.redemption.network.response

import com.google.gson.annotations.SerializedName

class RedeemResponse {
    @SerializedName("txn_id")
    var transactionId: String = ""
        private set

    @SerializedName("txn_receipt")
    var transactionReceipt: String = ""
        private set
}
