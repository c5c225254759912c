package com.ixtefen.sdk.android.login.pgs

import games.PlayGamesInitializer
import app.callback.SdkCore
import app.logout.LoginHandlerBase
import app.login.gms.PlayGamesLogin
import androidx.activity.result.ActivityResultCaller
import android.app.Activity
import android.content.Context
import session.SessionComponent
import com.google.auto.service.AutoService

/**
 * AutoService registers this class as a SessionComponent provider, so it can be found without any
 * direct reference.
 */
@AutoService(SessionComponent::class)
class PlayGamesLoginComponent : SessionComponent() {

    // platform id handled by this component
    private val supportedPlatformIds = intArrayOf(14)

    override fun initialize(context: Context) {
        // Initializes with SdkCore's application, not the context passed in.
        PlayGamesInitializer.initialize(SdkCore.getApplication())
    }

    override fun getSupportedPlatforms() = supportedPlatformIds

    override fun createLoginHandler(
        platform: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
    ): LoginHandlerBase {
        // The platform argument is not used, so every supported platform gets the same handler.
        return PlayGamesLogin(activity)
    }
}
