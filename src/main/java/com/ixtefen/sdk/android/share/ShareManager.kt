package com.ixtefen.sdk.android.share

import android.app.Activity

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.activity.UnSupportedActivityResultCaller
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.handler.ShareHandlersFactory
import com.ixtefen.sdk.android.share.model.GameRequestParams
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.ui.ShareProxyActivity

class ShareManager(private val activity: Activity) {

    /**
     * Share content to given platform.
     *
     * @param platformType the platform you want to share; -2 (TikTok) is shared directly,
     * any other value opens the proxy activity.
     * @param content content detail to share.
     * @param callback callback result to caller.
     */
    fun share(platformType: Int, content: ShareContent, callback: Callback<String?>) {
        // TikTok (-2) bypasses ShareProxyActivity, so no activity result launcher exists on this
        // path.
        if (platformType == -2) {
            shareToTiktok(content, callback)
        } else {
            ShareProxyActivity.share(activity, platformType, content, callback)
        }
    }

    // TikTok (-2) is shared without the proxy activity.
    private fun shareToTiktok(content: ShareContent, callback: Callback<String?>) {
        // No proxy activity is there to receive activity results, so an unsupported result caller
        // is passed.
        val tiktokHandler = ShareHandlersFactory.getShareContentHandler(
            activity,
            UnSupportedActivityResultCaller(),
            -2,
            content
        )
        // A missing handler is reported through the callback instead of being thrown, so the
        // caller still gets a result.
        if (tiktokHandler == null) {
            callback.onResult(
                Result.Failure(
                    CommonError.UNSUPPORTED_OPERATION.withCauseMessage(
                        "Share Handler not found"
                    )
                )
            )
        } else {
            // Set before share() so that a result produced during share() reaches the caller.
            tiktokHandler.setCallback(callback)
            tiktokHandler.share(content)
        }
    }

    /**
     * Share game message to friends
     */
    fun shareGameMessageToFriends(platformType: Int, gameRequestParams: GameRequestParams, friendUidList: List<String>, callback: Callback<String?>) {
        val shareHandler = ShareHandlersFactory.getShareToFriendsHandler(activity, platformType)
        if (shareHandler != null) {
            shareHandler.shareGameMessageToFriends(gameRequestParams, friendUidList, callback)
        } else {
            // Unlike the TikTok path, no cause message is attached here.
            callback.onResult(Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null)))
        }
    }

    /**
     * Invite friends
     * @param platformType provide channel id
     * @param gameRequestParams provide a title, message
     */
    fun inviteFriends(platformType: Int, gameRequestParams: GameRequestParams, callback: Callback<String?>) {
        val shareHandler = ShareHandlersFactory.getShareToFriendsHandler(activity, platformType)
        if (shareHandler != null) {
            shareHandler.inviteFriends(gameRequestParams, callback)
        } else {
            // Same failure as shareGameMessageToFriends when the platform has no friends handler.
            callback.onResult(Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null)))
        }
    }
}
