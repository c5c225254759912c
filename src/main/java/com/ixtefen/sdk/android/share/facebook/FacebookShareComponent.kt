/*
 * Routes Facebook sharing requests to handlers chosen by content class, and provides the handler
 * for inviting friends. Each call builds a new handler bound to the given activity, and the
 * component keeps no state between calls.
 */
package com.ixtefen.sdk.android.share.facebook

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.share.ShareComponent
import com.ixtefen.sdk.android.share.facebook.handler.FacebookImageContentHandler
import com.ixtefen.sdk.android.share.facebook.handler.FacebookReelsContentHandler
import com.ixtefen.sdk.android.share.facebook.handler.FacebookShareToFriendsHandler
import com.ixtefen.sdk.android.share.facebook.handler.FacebookStoryContentHandler
import com.ixtefen.sdk.android.share.facebook.handler.FacebookTextContentHandler
import com.ixtefen.sdk.android.share.facebook.handler.FacebookVideoContentHandler
import com.ixtefen.sdk.android.share.facebook.handler.MessengerTextContentHandler
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareImageContent
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareReelsContent
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareStoryContent
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareVideoContent
import com.ixtefen.sdk.android.share.facebook.model.MessengerShareTextContent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.handler.ShareToFriendsHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareTextContent

/**
 * Registered at start-up (androidx.startup) for platform type 3. The Facebook SDK itself is set up
 * from the manifest's app id and client token by its own init provider.
 */
class FacebookShareComponent : ShareComponent() {
    /**
     * The platformType argument of buildShareContentHandler is never read, so the same
     * content-to-handler mapping applies to every listed type.
     */
    override val supportPlatformTypes: IntArray = intArrayOf(3)

    /**
     * Branches are tested top to bottom and the first type match wins. Content that is an instance
     * of more than one listed class therefore gets the handler of the earlier branch.
     */
    override fun buildShareContentHandler(
        platformType: Int,
        content: ShareContent,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): ShareContentHandler<out ShareContent>? {
        // The content's class alone picks the handler. Null means this component has no handler
        // for the content.
        return when (content) {
            is ShareTextContent -> FacebookTextContentHandler(activity, activityResultCaller)
            is FacebookShareImageContent -> FacebookImageContentHandler(activity, activityResultCaller)
            is FacebookShareVideoContent -> FacebookVideoContentHandler(activity, activityResultCaller)
            is MessengerShareTextContent -> MessengerTextContentHandler(activity, activityResultCaller)
            is FacebookShareStoryContent -> FacebookStoryContentHandler(activity, activityResultCaller)
            is FacebookShareReelsContent -> FacebookReelsContentHandler(activity, activityResultCaller)
            else -> null
        }
    }

    /**
     * Unlike content sharing, this never returns null. The handler gets only the activity, with no
     * result caller.
     */
    override fun buildShareToFriendsHandler(activity: Activity): ShareToFriendsHandler =
        FacebookShareToFriendsHandler(activity)
}
