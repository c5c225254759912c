/*
 * Fails a record's callback with INVALID_ACCOUNT_IDENTIFIER when a purchase belongs to a different
 * account than the current user.
 */
package com.ixtefen.sdk.android.payment

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage

internal fun TransactionRecord.Record.notifyInvalidAccountIdentifier() {
    notifyCallback(
        Result.Failure(
            PaymentError.INVALID_ACCOUNT_IDENTIFIER.withCauseMessage("The account ID of the purchased item does not match the current user's.")
        )
    )
}
