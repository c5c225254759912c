// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
// The OAuth 1.0a token requests go to Twitter's server, which does not exist in this workplace:
// the stand-in reports each request failed.
package com.twitter.sdk.android.core.internal.oauth;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.internal.TwitterApi;

public class OAuth1aService {
    final TwitterCore twitterCore;
    final TwitterApi api;

    public OAuth1aService(TwitterCore twitterCore, TwitterApi api) {
        this.twitterCore = twitterCore;
        this.api = api;
    }

    public void requestTempToken(Callback<OAuthResponse> callback) {
        callback.failure(new TwitterAuthException("Failed to get request token: no Twitter server"));
    }

    public void requestAccessToken(Callback<OAuthResponse> callback, TwitterAuthToken requestToken, String verifier) {
        callback.failure(new TwitterAuthException("Failed to get access token: no Twitter server"));
    }

    public String getAuthorizeUrl(TwitterAuthToken requestToken) {
        return api.getBaseHostUrl() + "/oauth/authorize?oauth_token=" + requestToken.token;
    }

    public String buildCallbackUrl(TwitterAuthConfig authConfig) {
        return "twittersdk://callback?version=3.3.0.12&app=" + authConfig.getConsumerKey();
    }
}
