/*
 * Contract for sending a game message to listed friends or inviting friends, each reporting a
 * String result or an error through the given callback.
 */
package com.ixtefen.sdk.android.share.handler

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.share.model.GameRequestParams

interface ShareToFriendsHandler {
    fun shareGameMessageToFriends(
        gameRequestParams: GameRequestParams,
        friendUidList: List<String>,
        callback: Callback<String>,
    )

    fun inviteFriends(gameRequestParams: GameRequestParams, callback: Callback<String>)
}
