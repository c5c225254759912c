// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
package com.twitter.sdk.android.core.internal.oauth;

import com.twitter.sdk.android.core.TwitterAuthToken;

public class OAuthResponse {
    public final TwitterAuthToken authToken;
    public final String userName;
    public final long userId;

    public OAuthResponse(TwitterAuthToken authToken, String userName, long userId) {
        this.authToken = authToken;
        this.userName = userName;
        this.userId = userId;
    }
}
