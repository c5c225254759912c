/*
 * Registers a share component for type -3 that chooses a handler by content class. Video content,
 * image content and text posts each get their own handler, built from the activity and the result
 * caller. Any other content gets null, so the caller receives no handler.
 */
package com.ixtefen.sdk.android.share.whatsapp

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.google.auto.service.AutoService
import component.ShareComponent
import app.share.MediaItem
import app.share.PostContent
import handler.BaseShareHandler
import share.content.ShareImageContent
import share.content.ShareVideoContent
import share2.ImageShareHandler
import share2.TextShareHandler
import share2.VideoShareHandler

@AutoService(ShareComponent::class)
class WhatsAppShareComponent : ShareComponent() {
    override val supportedTypes: IntArray = intArrayOf(-3)

    override fun createHandler(
        id: Int,
        content: MediaItem,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): BaseShareHandler? {
        return when (content) {
            is ShareVideoContent -> VideoShareHandler(activity, activityResultCaller)
            is ShareImageContent -> ImageShareHandler(activity, activityResultCaller)
            is PostContent -> TextShareHandler(activity, activityResultCaller)
            else -> null
        }
    }
}
