package app.facebookshare

import android.app.Activity
import app.callback.Result2
import app.callback.ResultCallback
import msdk.ErrorCodes
import app.net.helpers.withMessage
import app.share.SharePayload
import com.facebook.share.model.GameRequestContent
import com.ixtefen.sdk.android.share.facebook.ui.FacebookFriendsProxyActivity
import handler.GameRequestHandlerApi

/**
 * Facebook game request sender implementation.
 *
 * Sends game requests through Facebook's GameRequestContent API.
 *
 * Architecture:
 * - Uses FacebookFriendsProxyActivity to send the request
 * - The caller's callback is handed to the proxy activity
 */
internal class FacebookGameRequestHandler(
    private val activity: Activity
) : GameRequestHandlerApi {

    /**
     * Send game request without preset recipients.
     *
     * Flow:
     * 1. Create GameRequestContent with title and message
     * 2. Start FacebookFriendsProxyActivity with the content and callback
     */
    override fun sendGameRequest(gameRequestParams: SharePayload, callback: ResultCallback<Any>) {
        // No recipients or data are set, so metaData from the payload is not sent on this path.
        val gameRequestContent = GameRequestContent.Builder()
            .setTitle(gameRequestParams.title)
            .setMessage(gameRequestParams.message)
            .build()
        // The callback is handed to the proxy activity, and this method never calls it itself.
        FacebookFriendsProxyActivity.start(activity, gameRequestContent, callback)
    }

    /**
     * Send game request to specific friends.
     *
     * Flow:
     * 1. Validate friend UID list is not empty
     * 2. Create GameRequestContent with explicit recipients and data
     * 3. Start FacebookFriendsProxyActivity with the content and callback
     */
    override fun sendGameRequestToFriends(
        gameRequestParams: SharePayload,
        friendUidList: List<String>,
        callback: ResultCallback<Any>
    ) {
        // An empty list fails at once with INVALID_PARAMETER, and no activity is started.
        // Otherwise the IDs are passed as given, duplicates included.
        if (friendUidList.isNotEmpty()) {
            val gameRequestContent = GameRequestContent.Builder()
                .setTitle(gameRequestParams.title)
                .setMessage(gameRequestParams.message)
                .setData(gameRequestParams.metaData)
                .setRecipients(friendUidList)  // Specific friend UIDs
                .build()
            FacebookFriendsProxyActivity.start(activity, gameRequestContent, callback)
        } else {
            callback.onResult(Result2.Failure(ErrorCodes.INVALID_PARAMETER.withMessage(null)))
        }
    }
}
