/*
 * Chooses the Telegram share handler for video, image or text post content by runtime class, and
 * returns null for anything else. Each call creates a new handler bound to the given activity and
 * result caller.
 */
package com.ixtefen.sdk.android.share.telegram

import app.share.MediaItem
import app.share.PostContent
import handler.BaseShareHandler
import component.ShareComponent
import com.ixtefen.sdk.android.share.telegram.model.TelegramShareVideoContent as VideoContent
import com.ixtefen.sdk.android.share.telegram.model.TelegramShareImageContent as ImageContent
import share.VideoShareHandler
import share.ImageShareHandler
import share.TextShareHandler
import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.google.auto.service.AutoService

/**
 * AutoService lists this class as a ShareComponent implementation for ServiceLoader.
 */
@AutoService(ShareComponent::class)
class TelegramShareComponent : ShareComponent() {
    override val shareTypes: IntArray = intArrayOf(-4)

    override fun createShareHandler(
        type: Int,
        content: MediaItem,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): BaseShareHandler? {
        // Video and image content are tested before PostContent, and the first match wins. The
        // type argument is not read.
        return when (content) {
            is VideoContent -> {
                VideoShareHandler(activity, activityResultCaller)
            }
            is ImageContent -> {
                ImageShareHandler(activity, activityResultCaller)
            }
            is PostContent -> {
                TextShareHandler(activity, activityResultCaller)
            }
            else -> null
        }
    }
}
