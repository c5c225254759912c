/*
 * Base class a platform component extends to supply share handlers. Subclasses must build the
 * content handler for a platform type, or return null. The friends handler is optional to
 * override.
 */
package com.ixtefen.sdk.android.share

import android.app.Activity

import androidx.activity.result.ActivityResultCaller

import com.ixtefen.sdk.android.component.PlatformComponent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.handler.ShareToFriendsHandler
import com.ixtefen.sdk.android.share.handler.UnSupportedShareToFriendsHandler
import com.ixtefen.sdk.android.share.model.ShareContent

abstract class ShareComponent : PlatformComponent() {
    /**
     * Create ShareContentHandler
     */
    abstract fun buildShareContentHandler(
        platformType: Int,
        content: ShareContent,
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
    ): ShareContentHandler<*>?

    /**
     * Create ShareToFriendsHandler
     */
    open fun buildShareToFriendsHandler(activity: Activity): ShareToFriendsHandler {
        // Default for platforms that do not override: a non-null UnSupportedShareToFriendsHandler
        // is returned instead of null.
        return UnSupportedShareToFriendsHandler()
    }
}
