/*
 * Read-only pair of a transaction id and its receipt string.
 */
package com.ixtefen.sdk.android.redemption.model

class RedemptionInfo(
    val transactionId: String,
    val transactionReceipt: String,
)
