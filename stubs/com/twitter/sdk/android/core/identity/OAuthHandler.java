// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
package com.twitter.sdk.android.core.identity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

class OAuthHandler extends AuthHandler {
    OAuthHandler(TwitterAuthConfig authConfig, Callback<TwitterSession> callback, int requestCode) {
        super(authConfig, callback, requestCode);
    }
}
