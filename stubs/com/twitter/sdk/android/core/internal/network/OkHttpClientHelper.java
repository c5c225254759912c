// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
// Each request carries the session's OAuth 1.0a token (unsigned: the stand-in server checks the token
// alone) and goes to the server that the setting TwitterApi.SERVER_PROPERTY names in place of Twitter's hosts.
package com.twitter.sdk.android.core.internal.network;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.internal.TwitterApi;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpClientHelper {
    public static OkHttpClient getCustomOkHttpClient(OkHttpClient httpClient, TwitterSession session, TwitterAuthConfig authConfig) {
        String authorization = "OAuth oauth_consumer_key=\"" + UrlUtils.urlEncode(authConfig.getConsumerKey())
            + "\", oauth_token=\"" + UrlUtils.urlEncode(session.getAuthToken().token) + "\"";
        return httpClient.newBuilder().addInterceptor(chain -> {
            String server = TwitterApi.server();
            if (server == null) throw new IOException("No Twitter server: " + TwitterApi.SERVER_PROPERTY + " is not set");
            HttpUrl url = chain.request().url();
            String target = server + url.encodedPath() + (url.encodedQuery() == null ? "" : "?" + url.encodedQuery());
            Request request = chain.request().newBuilder().url(target).header("Authorization", authorization).build();
            return chain.proceed(request);
        }).build();
    }
}
