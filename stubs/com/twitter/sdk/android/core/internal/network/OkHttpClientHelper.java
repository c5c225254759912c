// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
// The kit signs each request with the session's OAuth 1.0a token here; no Twitter server exists in
// this workplace, so the stand-in hands back the client as given.
package com.twitter.sdk.android.core.internal.network;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import okhttp3.OkHttpClient;

public class OkHttpClientHelper {
    public static OkHttpClient getCustomOkHttpClient(OkHttpClient httpClient, TwitterSession session, TwitterAuthConfig authConfig) {
        return httpClient.newBuilder().build();
    }
}
