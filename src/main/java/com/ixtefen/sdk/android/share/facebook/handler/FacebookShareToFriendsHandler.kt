/*
 * Sends Facebook game requests by building a GameRequestContent and starting
 * FacebookFriendsProxyActivity from the given activity, handing over the caller's callback. The
 * proxy activity is then responsible for reporting the outcome. shareGameMessageToFriends targets
 * the listed recipients and includes the request's metadata. inviteFriends sets only a title and a
 * message.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import com.facebook.share.model.GameRequestContent
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.facebook.ui.FacebookFriendsProxyActivity
import com.ixtefen.sdk.android.share.handler.ShareToFriendsHandler
import com.ixtefen.sdk.android.share.model.GameRequestParams

internal class FacebookShareToFriendsHandler(
    private val activity: Activity
) : ShareToFriendsHandler {

    override fun shareGameMessageToFriends(
        gameRequestParams: GameRequestParams,
        friendUidList: List<String>,
        callback: Callback<String>
    ) {
        // An empty recipient list is rejected here and no activity is started. For example,
        // emptyList() leads straight to an INVALID_PARAMETERS failure on the callback.
        if (friendUidList.isNotEmpty()) {
            val gameRequestContent = GameRequestContent.Builder()
                .setTitle(gameRequestParams.title)
                .setMessage(gameRequestParams.message)
                .setData(gameRequestParams.metaData)
                .setRecipients(friendUidList)
                .build()
            FacebookFriendsProxyActivity.start(
                context = activity,
                gameRequestContent = gameRequestContent,
                callback = callback
            )
        } else {
            callback.onResult(
                Result.Failure(error = CommonError.INVALID_PARAMETERS.withCauseMessage(null))
            )
        }
    }

    override fun inviteFriends(
        gameRequestParams: GameRequestParams,
        callback: Callback<String>
    ) {
        // Unlike the targeted request, no recipients and no data are set here, so this request
        // goes out with only a title and a message.
        val gameRequestContent = GameRequestContent.Builder()
            .setTitle(gameRequestParams.title)
            .setMessage(gameRequestParams.message)
            .build()
        FacebookFriendsProxyActivity.start(
            context = activity,
            gameRequestContent = gameRequestContent,
            callback = callback
        )
    }
}
