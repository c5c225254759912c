// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
package com.twitter.sdk.android.core.internal;

public class TwitterApi {
    public static final String BASE_HOST_URL = "https://api.twitter.com";

    public String getBaseHostUrl() { return BASE_HOST_URL; }
}
