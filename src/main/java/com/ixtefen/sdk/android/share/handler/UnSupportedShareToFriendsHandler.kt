/*
 * Fallback ShareToFriendsHandler that refuses both operations, ignoring every parameter and
 * calling the callback exactly once with a Failure built from CommonError.UNSUPPORTED_OPERATION
 * and a null cause message.
 */
package com.ixtefen.sdk.android.share.handler

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.model.GameRequestParams

internal class UnSupportedShareToFriendsHandler : ShareToFriendsHandler {
    override fun shareGameMessageToFriends(
        gameRequestParams: GameRequestParams,
        friendUidList: List<String>,
        callback: Callback<String>,
    ) {
        // The callback runs synchronously on the caller's thread, before this method returns.
        callback.onResult(
            Result.Failure(
                CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null),
            ),
        )
    }

    override fun inviteFriends(gameRequestParams: GameRequestParams, callback: Callback<String>) {
        callback.onResult(
            Result.Failure(
                CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null),
            ),
        )
    }
}
