package com.ixtefen.sdk.android.redemption.network.response

import com.google.gson.annotations.SerializedName as c_2

/**
 * A missing txn_id or txn_receipt leaves these as empty strings, never null.
 */
class RedeemResponse {
    @c_2("txn_id")
    var transactionId: String = ""
        private set

    @c_2("txn_receipt")
    var transactionReceipt: String = ""
        private set
}
