/*
 * Looks up share handlers among the ShareComponent instances registered for a platform type,
 * returning the first non-null handler a component builds, or null when none builds one.
 */
package com.ixtefen.sdk.android.share.handler

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.component.PlatformComponentRegistry
import com.ixtefen.sdk.android.share.ShareComponent
import com.ixtefen.sdk.android.share.model.ShareContent

object ShareHandlersFactory {
    fun <T : ShareContent> getShareContentHandler(
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
        platformType: Int,
        content: T,
    ): ShareContentHandler<T>? {
        // Components are asked in registry order and the search stops at the first non-null
        // handler; the safe cast checks only the raw ShareContentHandler type, since T is erased
        // at runtime.
        return PlatformComponentRegistry
            .getComponents<ShareComponent>(platformType)
            .firstNotNullOfOrNull {
                it.buildShareContentHandler(
                    platformType = platformType,
                    content = content,
                    activity = activity,
                    activityResultCaller = activityResultCaller,
                )
            } as? ShareContentHandler<T>
    }

    fun getShareToFriendsHandler(activity: Activity, platformType: Int): ShareToFriendsHandler? {
        return PlatformComponentRegistry
            .getComponents<ShareComponent>(platformType)
            .firstNotNullOfOrNull {
                // Only the activity is passed on; platformType serves just to select which
                // components are asked.
                it.buildShareToFriendsHandler(activity)
            }
    }
}
