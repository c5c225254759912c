/*
 * Runs Twitter sign-in inside the SDK's third-party login flow. authorize asks TwitterAuthManager
 * for a session. On success it passes the session token to the inherited exchangeToken, whose
 * request lambda also carries the session secret. A failure result goes straight to the callback.
 * Sign-out goes to a new TwitterUnAuthHandler, and state restore reaches the manager before the
 * base class.
 */
package com.ixtefen.sdk.android.login.twitter

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.handler.ThirdPartyAuthHandler
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.twitter.api.TwitterLoginApi

internal class TwitterAuthHandler(activity: Activity, activityResultCaller: ActivityResultCaller) : ThirdPartyAuthHandler(activity) {

    private val twitterAuthManager = TwitterAuthManager(activity, activityResultCaller)

    override val platformType: Int = 11

    override fun authorize(loginParams: LoginParams) {
        twitterAuthManager.login { result ->
            when (result) {
                is Result.Success -> {
                    val data = result.data
                    val token = data.authToken.token
                    val secret = data.authToken.secret
                    Logger.d("Twitter login succeeded")
                    // exchangeToken supplies the access token, flag and scenario; the lambda sends
                    // the scenario's value and the secret captured above to TwitterLoginApi.
                    exchangeToken(token) { accessToken, flag, scenario ->
                        TwitterLoginApi.exchangeTwitterToken(accessToken, flag, scenario.value, secret!!)
                    }
                }
                is Result.Failure -> {
                    callback?.onResult(result)
                }
            }
        }
    }

    override suspend fun unAuthorize(): Boolean {
        return TwitterUnAuthHandler().unAuthorize()
    }

    override fun onRestoreSavedInstanceState() {
        twitterAuthManager.onRestoreSavedInstanceState()
        super.onRestoreSavedInstanceState()
    }
}
