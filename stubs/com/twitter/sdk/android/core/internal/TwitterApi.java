// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
// Twitter's hosts do not exist in this workplace: a server named by the setting SERVER_PROPERTY (the
// start points it at the backend stand-in on 127.0.0.1) answers for them, and none is called without it.
package com.twitter.sdk.android.core.internal;

public class TwitterApi {
    public static final String BASE_HOST_URL = "https://api.twitter.com";
    /** The system property naming the server that answers for Twitter's hosts, e.g. http://127.0.0.1:PORT/twitter. */
    public static final String SERVER_PROPERTY = "twitter.server";

    public String getBaseHostUrl() { return BASE_HOST_URL; }

    /** The server set for Twitter's hosts, or null when none is set. */
    public static String server() { return System.getProperty(SERVER_PROPERTY); }
}
