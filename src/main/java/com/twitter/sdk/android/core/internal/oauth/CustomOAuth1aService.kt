package com.twitter.sdk.android.core.internal.oauth

import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.internal.TwitterApi

/**
 * The OAuth 1.0a service the web login fragment uses: temp token, authorize url, access token and
 * callback url, as the kit's service gives them.
 */
internal class CustomOAuth1aService(twitterCore: TwitterCore, api: TwitterApi) : OAuth1aService(twitterCore, api)
