/*
 * Adds Twitter login to the SDK's login components for platform type 11 and builds its sign-in
 * handler, sign-out handler and token reader. initializeLazily configures the Twitter SDK with the
 * key and secret from app metadata, the SDK's default thread pool and its debug flag. The session
 * lookups in the other Twitter classes go through TwitterCore, so they depend on this setup having
 * run.
 */
package com.ixtefen.sdk.android.login.twitter

import android.app.Activity
import android.util.Log
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.executor.MSDKThreadPools
import com.ixtefen.sdk.android.login.LoginComponent
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.handler.LoginTokenOwner
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig

@Suppress("unused")
internal class TwitterLoginComponent: LoginComponent() {

    override val supportPlatformTypes: IntArray = intArrayOf(11)

    override fun initializeLazily() {
        TwitterConfig.Builder(MSDK.application)
            .logger(DefaultLogger(Log.DEBUG))
            .twitterAuthConfig(TwitterAuthConfig(MetaDataProvider.getTwitterKey(), MetaDataProvider.getTwitterSecret()))
            .executorService(MSDKThreadPools.default)
            .debug(MSDK.configs.enableDebug)
            .let { twitterAuthConfig -> Twitter.initialize(twitterAuthConfig.build()) }
    }

    /**
     * None of the three builders reads platformType, and each call returns a new Twitter object.
     */
    override fun buildAuthHandler(platformType: Int, activity: Activity, activityResultCaller: ActivityResultCaller): LoginAuthHandler {
        return TwitterAuthHandler(activity, activityResultCaller)
    }

    override fun buildUnAuthHandler(platformType: Int, activity: Activity): LoginUnAuthHandler? {
        return TwitterUnAuthHandler()
    }

    override fun buildTokenOwner(platformType: Int, activity: Activity): LoginTokenOwner? {
        return TwitterTokenOwner()
    }
}
