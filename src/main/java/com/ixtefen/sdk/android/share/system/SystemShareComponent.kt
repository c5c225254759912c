/*
 * Picks the system share launcher for a text preview, an attachment or media by the content's
 * runtime class, and returns null for other content.
 */
package com.ixtefen.sdk.android.share.system

import app.share.MediaItem
import app.share.Attachment
import app.share.Media
import app.share.SharePreview
import handler.BaseShareHandler
import component.ShareComponent
import app.share2.ImageShareLauncher
import app.share2.TextShareLauncher
import app.share2.VideoShareLauncher
import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.google.auto.service.AutoService

/**
 * AutoService generates the ShareComponent service entry for ServiceLoader discovery.
 */
@AutoService(ShareComponent::class)
class SystemShareComponent : ShareComponent() {
    override val shareTypes: IntArray = intArrayOf(-1)

    override fun createShareHandler(
        type: Int,
        content: MediaItem,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): BaseShareHandler? {
        // The type argument is not read. Branches are checked in order, so content matching
        // several classes gets the first one's launcher.
        return when (content) {
            is SharePreview -> TextShareLauncher(activity, activityResultCaller)
            is Attachment -> {
                ImageShareLauncher(activity, activityResultCaller)
            }
            is Media -> VideoShareLauncher(activity, activityResultCaller)
            else -> null
        }
    }
}
