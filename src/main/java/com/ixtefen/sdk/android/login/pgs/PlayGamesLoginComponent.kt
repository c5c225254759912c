package com.ixtefen.sdk.android.login.pgs

import com.google.android.gms.games.PlayGamesSdk as PlayGamesInitializer
import app.callback.SdkCore
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler as LoginHandlerBase
import app.login.gms.PlayGamesLogin
import androidx.activity.result.ActivityResultCaller
import android.app.Activity
import com.ixtefen.sdk.android.login.LoginComponent as SessionComponent

/**
 * Started by androidx.startup (manifest), which registers it as a login component.
 */
class PlayGamesLoginComponent : SessionComponent() {

    // platform id handled by this component
    override val supportPlatformTypes = intArrayOf(14)

    override fun initializeLazily() {
        // Initializes with SdkCore's application.
        PlayGamesInitializer.initialize(SdkCore.application)
    }

    override fun buildAuthHandler(
        platform: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
    ): LoginHandlerBase {
        // The platform argument is not used, so every supported platform gets the same handler.
        return PlayGamesLogin(activity)
    }
}
