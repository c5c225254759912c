/*
 * Fails a record's callback with PENDING_TRANSACTION while the transaction is still inside its
 * commit interval.
 */
package com.ixtefen.sdk.android.payment

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage

internal fun TransactionRecord.Record.notifyPendingTransaction() {
    notifyCallback(
        Result.Failure(PaymentError.PENDING_TRANSACTION.withCauseMessage("In commit interval"))
    )
}
