package com.ixtefen.sdk.android.payment.model

import com.ixtefen.sdk.android.payment.api.response.RedeemResponse

class RedeemInfo(response: RedeemResponse) {

    /**
     * Total points of all the redeemed codes.
     */
    val totalRedeemed = response.totalRedeemed

    val errorMessage = response.error

    /**
     * Each response entry becomes one RedeemResult in the same order, so an empty response list
     * gives an empty list.
     */
    val redeemList = response.redeemList.map(::RedeemResult)

    class RedeemResult(response: RedeemResponse.RedeemResult) {

        /**
         * Rebate ID for the verified receipt.
         */
        val rebateId = response.rebateId

        /**
         * App point for the verified receipt.
         */
        val appPoint = response.appPoint

        /**
         * Remaining days of membership
         */
        val remainingDays = response.remainingDays

    }

}
