/*
 * Copies a RedeemResponse into plain values when constructed, mapping each redeem list entry to a
 * RedeemItem in order; each field reads one response field, such as resultCode from totalRedeemed.
 */
package app.payment.billing

import com.ixtefen.sdk.android.payment.api.response.RedeemResponse

class RedeemResult(response: RedeemResponse) {
    val resultCode = response.totalRedeemed
    val message = response.error
    val items = response.redeemList.map {
        RedeemItem(it)
    }

    class RedeemItem(response: RedeemResponse.RedeemResult) {
        val itemId = response.rebateId
        val quantity = response.appPoint
        val rewardType = response.remainingDays
    }
}
