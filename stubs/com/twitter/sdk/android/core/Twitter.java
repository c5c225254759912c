// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    private static volatile Twitter instance;
    final TwitterConfig config;

    private Twitter(TwitterConfig config) { this.config = config; }

    public static void initialize(TwitterConfig config) {
        instance = new Twitter(config);
    }

    public static Twitter getInstance() {
        if (instance == null) throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        return instance;
    }

    public Context getContext(String component) { return config.context; }

    public TwitterAuthConfig getTwitterAuthConfig() { return config.twitterAuthConfig; }
}
