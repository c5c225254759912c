/*
 * Maps Instagram share content to the handler that performs the share, chosen by the content's
 * runtime class. Each call creates a new handler for the given activity and result caller.
 */
package com.ixtefen.sdk.android.share.instagram

import app.share.MediaItem
import app.share.Media
import app.share.Attachment
import app.share.PostContent
import com.ixtefen.sdk.android.share.instagram.model.InstagramShareStoryContent as StoryContent
import share.instagram.ImageShareHandler
import share.instagram.StoryShareHandler
import share.instagram.TextShareHandler
import share.instagram.VideoShareHandler
import handler.BaseShareHandler
import component.ShareComponent
import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.google.auto.service.AutoService

/**
 * AutoService generates the ShareComponent service entry, so a ServiceLoader lookup can find this
 * class.
 */
@AutoService(ShareComponent::class)
class InstagramShareComponent : ShareComponent() {
    override val shareTypes: IntArray = intArrayOf(-5)

    override fun createShareHandler(
        type: Int,
        content: MediaItem,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): BaseShareHandler? {
        // The first matching branch wins, so story content is checked before Media, Attachment and
        // PostContent. The type argument is not read.
        return when (content) {
            is StoryContent -> StoryShareHandler(activity, activityResultCaller)
            is Media -> VideoShareHandler(activity, activityResultCaller)
            is Attachment -> ImageShareHandler(activity, activityResultCaller)
            is PostContent -> TextShareHandler(activity, activityResultCaller)
            else -> null
        }
    }
}
