package com.ixtefen.sdk.android.share.facebook

import app.facebookshare.FacebookGameRequestHandler
import app.facebookshare.LinkShareLauncher
import app.facebookshare.PhotoShareHandler
import app.facebookshare.StoryShareLauncher
import app.facebookshare.UrlShareLauncher
import facebookhandler.VideoShareHandler
import facebookhandler.VideoShareLauncher
import facebookcontent.PhotoShareContent
import facebookcontent.VideoShareContent
import facebookcontent.StoryShareContent
import facebookcontent.VideoLinkContent
import facebookcontent.UrlContent
import app.callback.SdkCore
import configuration.RuntimeConfig
import handler.GameRequestHandlerApi
import handler.BaseShareHandler
import app.share.MediaItem
import app.share.PostContent
import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResultCaller
import com.facebook.F_2
import com.google.auto.service.AutoService
import component.ShareComponent

/**
 * AutoService registers this class as a ShareComponent provider, so it can be found through
 * ServiceLoader without being referenced directly.
 */
@AutoService(ShareComponent::class)
class FacebookShareComponent : ShareComponent() {
    override val shareTypes: IntArray = intArrayOf(3)

    override fun isSupported(shareType: Int): Boolean {
        // The app id and client token are pushed to F_2 each time the base check accepts the type.
        // A rejected type returns false without touching F_2.
        if (super.isSupported(shareType)) {
            F_2.Y(SdkCore.getInstance().getFacebookAppId())
            F_2.Z(SdkCore.getInstance().getFacebookClientToken())
            return true
        }
        return false
    }

    override fun init(context: Context) {
        F_2.X(RuntimeConfig.instance.getFacebookSetting())
    }

    override fun createShareHandler(
        type: Int,
        content: MediaItem,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): BaseShareHandler? {
        // Branches are tried top to bottom, so content matching several types gets the first
        // handler listed. Null means this component has no handler for the content.
        return when {
            content is PostContent -> LinkShareLauncher(activity, activityResultCaller)
            content is PhotoShareContent -> PhotoShareHandler(activity, activityResultCaller)
            content is VideoLinkContent -> VideoShareLauncher(activity, activityResultCaller)
            content is StoryShareContent -> StoryShareLauncher(activity, activityResultCaller)
            content is UrlContent -> UrlShareLauncher(activity, activityResultCaller)
            content is VideoShareContent -> VideoShareHandler(activity, activityResultCaller)
            else -> null
        }
    }

    override fun createGameRequestHandler(activity: Activity): GameRequestHandlerApi {
        return FacebookGameRequestHandler(activity)
    }
}
