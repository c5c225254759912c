/*
 * Registers a share component for type 15 that chooses a handler by the content's runtime class.
 * Video collections get the video handler, image collections get the image handler, and any other
 * content gets null.
 */
package com.ixtefen.sdk.android.share.tiktok

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.google.auto.service.AutoService
import component.ShareComponent
import app.share.MediaItem
import handler.BaseShareHandler
import app.media.ImageCollection
import app.media.VideoCollection
import share.content.ui.ImageShareHandler
import share.content.ui.VideoShareHandler

/**
 * AutoService writes a service-loader entry, so this class can be found as a ShareComponent
 * implementation.
 */
@AutoService(ShareComponent::class)
class TikTokShareComponent : ShareComponent() {
    override val supportedTypes: IntArray = intArrayOf(15)

    override fun createHandler(
        id: Int,
        content: MediaItem,
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
    ): BaseShareHandler? {
        return when (content) {
            is VideoCollection -> VideoShareHandler(activity)
            is ImageCollection -> ImageShareHandler(activity)
            else -> null
        }
    }
}
