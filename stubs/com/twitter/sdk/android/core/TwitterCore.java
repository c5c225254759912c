// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static volatile TwitterCore instance;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();
    private final TwitterAuthConfig authConfig;

    TwitterCore(TwitterAuthConfig authConfig) { this.authConfig = authConfig; }

    public static TwitterCore getInstance() {
        if (instance == null) {
            synchronized (TwitterCore.class) {
                if (instance == null) instance = new TwitterCore(Twitter.getInstance().getTwitterAuthConfig());
            }
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() { return sessionManager; }

    public TwitterAuthConfig getAuthConfig() { return authConfig; }
}
