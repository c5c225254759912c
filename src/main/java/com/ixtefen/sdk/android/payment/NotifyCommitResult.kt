/*
 * Reports a server commit result to a transaction record's callback. A successful response is
 * turned into TransactionInfo, and a Failure is passed on unchanged.
 */
package com.ixtefen.sdk.android.payment

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse
import com.ixtefen.sdk.android.payment.model.TransactionInfo

internal fun TransactionRecord.Record.notifyCommitResult(
    consumeResult: Result<CommitPaymentResponse>,
    quantity: Int,
) {
    when (consumeResult) {
        is Result.Success -> {
            val data = consumeResult.data
            // quantity comes from the caller, not the response. The other values are passed by
            // position, so reordering TransactionInfo's constructor would misplace them.
            val value = TransactionInfo(
                data.commitTxnId,
                quantity,
                data.remainingDays,
                data.rebateCardId,
                data.appPointAmount,
                data.itemName,
                data.itemIconUrl
            )
            notifyCallback(Result.Success(value))
        }
        is Result.Failure -> {
            notifyCallback(consumeResult)
        }
    }
}
